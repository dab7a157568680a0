package com.rallerex.vyprvpn.app.apimodel;

import f.e.c.c0.a;
import f.e.c.c0.c;

/**
 * Both flags are boxed, so null is kept distinct from false.
 */
public class OptVpnfw {
    @a
    @c("available")
    public Boolean available;
    @a
    @c("enabled")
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
