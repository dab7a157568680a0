/*
 * Gson model holding the alert read from the JSON key system-alert; it stays null if that key is
 * absent.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

public final class InfoResponse {
    @SerializedName("system-alert")
    private final SystemAlert systemAlert;

    public InfoResponse(SystemAlert systemAlert) {
        this.systemAlert = systemAlert;
    }

    public final SystemAlert getSystemAlert() {
        return this.systemAlert;
    }
}
