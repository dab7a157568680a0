/*
 * Gson model of the connection state returned by getConnectionInfo: IP, connected flag, country
 * code, location name and site. Every field carries @Expose, so it is still read when Gson is
 * built to skip unexposed fields. All fields are nullable and can be changed through setters.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ConnectionInfo {
    @Expose
    @SerializedName("ip")
    private String ipAddress;
    @Expose
    @SerializedName("connected")
    private Boolean isConnected;
    @Expose
    @SerializedName("iso_country_code")
    private String serverCountryCode;
    @Expose
    @SerializedName("name")
    private String serverLocation;
    @Expose
    @SerializedName("site")
    private String site;

    public final String getIpAddress() {
        return this.ipAddress;
    }

    public final String getServerCountryCode() {
        return this.serverCountryCode;
    }

    public final String getServerLocation() {
        return this.serverLocation;
    }

    public final String getSite() {
        return this.site;
    }

    public final Boolean isConnected() {
        return this.isConnected;
    }

    /**
     * Treats both a missing site and the literal text "null" as absent; e.g. site "null" gives
     * true, while "" gives false.
     */
    public final boolean isSiteNull() {
        String site = this.site;
        return site == null || "null".equals(site);
    }

    public final void setConnected(Boolean isConnected) {
        this.isConnected = isConnected;
    }

    public final void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public final void setServerCountryCode(String serverCountryCode) {
        this.serverCountryCode = serverCountryCode;
    }

    public final void setServerLocation(String serverLocation) {
        this.serverLocation = serverLocation;
    }

    public final void setSite(String site) {
        this.site = site;
    }
}
