/*
 * Holds the connection details the server reports as JSON: site, IP address, country code,
 * location name and whether the device is connected, each mapped by Gson through its serialized
 * name. The accessors only read and write the public fields, except isSiteNull, which treats the
 * site as missing in more cases than a plain null check.
 */
package com.rallerex.vyprvpn.app.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import u.p.c.i;

public final class ConnectionInfo {
    @Expose
    @SerializedName("site")
    public String site;
    @Expose
    @SerializedName("ip")
    public String ipAddress;
    @Expose
    @SerializedName("iso_country_code")
    public String serverCountryCode;
    @Expose
    @SerializedName("name")
    public String serverLocation;
    @Expose
    @SerializedName("connected")
    public Boolean isConnected;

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
     * Returns true for a null site without calling i.a; otherwise the result is whatever i.a gives
     * for the literal "null" and the site.
     */
    public final boolean isSiteNull() {
        String site = this.site;
        return site == null || i.a("null", (Object) site);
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
