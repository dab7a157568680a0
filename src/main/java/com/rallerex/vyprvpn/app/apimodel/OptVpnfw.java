/*
 * Holds two flags read from JSON, available and enabled, as boxed Booleans that stay null when
 * missing, so unboxing them directly can throw NullPointerException.
 */
package com.rallerex.vyprvpn.app.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptVpnfw {
    @Expose
    @SerializedName("available")
    public Boolean available;
    @Expose
    @SerializedName("enabled")
    public Boolean enabled;

    public Boolean getAvailable() {
        return available;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
