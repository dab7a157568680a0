/*
 * Describes one server location as delivered in JSON: addresses, coordinates, display name, rank,
 * region, country code, server type, supported protocol names and a nested ProtocolConfig. Gson
 * fills the fields by their serialized names, and the getters and setters only expose them, with
 * no checks or conversions.
 */
package com.rallerex.vyprvpn.app.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Location {

    @Expose @SerializedName("basename")  public String basename;
    @Expose @SerializedName("ip")  public String ip;
    @Expose @SerializedName("hostname")  public String hostname;
    /**
     * Coordinates are boxed Double, so a location whose JSON lacks them keeps null, and unboxing
     * such a value throws NullPointerException.
     */
    @Expose @SerializedName("latitude")  public Double latitude;
    @Expose @SerializedName("longitude")  public Double longitude;
    @Expose @SerializedName("name")  public String name;
    @Expose @SerializedName("protocol_config")  public ProtocolConfig protocolConfig;
    /**
     * rank is kept as a String, so ordering by it compares text unless the caller parses it;
     * compared as text, "10" sorts before "9".
     */
    @Expose @SerializedName("rank")  public String rank;
    @Expose @SerializedName("server_type")  public String serverType;
    @Expose @SerializedName("region")  public String region;
    @Expose @SerializedName("country_code") public String countryCode;
    @Expose @SerializedName("protocols")  public List<String> protocols;

    /**
     * protocols starts as an empty list, so a location built in code or read from JSON without
     * that key returns an empty list rather than null.
     */
    public Location() {
        protocols = new ArrayList<>();
    }

    public String getBasename() {
        return basename;
    }

    public String getCountryCode() {
        return countryCode;
    }
    public String getHostname() {
        return hostname;
    }

    public String getIp() {
        return ip;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public ProtocolConfig getProtocolConfig() {
        return protocolConfig;
    }

    public List<String> getProtocols() {
        return protocols;
    }

    public String getRank() {
        return rank;
    }

    public String getRegion() {
        return region;
    }

    public String getServerType() {
        return serverType;
    }

    public void setBasename(String basename) {
        this.basename = basename;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProtocolConfig(ProtocolConfig protocolConfig) {
        this.protocolConfig = protocolConfig;
    }

    /**
     * Stores the given list reference itself; a null argument makes getProtocols return null.
     */
    public void setProtocols(List<String> protocols) {
        this.protocols = protocols;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }
}
