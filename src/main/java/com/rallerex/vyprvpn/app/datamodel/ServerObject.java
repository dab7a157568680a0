/*
 * Holds the data for one VPN server: its names, host, IP address, region, country code, flag image
 * URL, supported VPN types, rank and a measured ping time. The full constructor derives the flag
 * URL from the country code. The no-arg constructor leaves every field null or zero for the
 * setters to fill in. Servers order by ascending rank through compareTo, so sorting a list puts
 * rank 1 before rank 2.
 */
package com.rallerex.vyprvpn.app.datamodel;

import com.rallerex.vyprvpn.app.datamodel.database.DBHelper;

import java.util.List;
import java.util.Locale;

/**
 * Representation of a VPN Server
 *
 */
public class ServerObject implements Comparable<ServerObject> {

    private static final String FLAG_URL_PREFIX = "http://www.vpnvendor.example/images/vpn_flags/64/";
    private static final String FLAG_URL_SUFFIX = ".png";

    private String name;
    private String baseName;
    private String hostname;
    /**
     * Boxed so it stays null until setPingTime is called; unmeasured servers report null, not
     * zero.
     */
    private Double ping_time;

    private String ipAddress;
    private String countryCode;
    private String region;
    private String flagUrl;
    private List<DBHelper.VpnType> supportedTypes;

    /**
     * Drives compareTo; a smaller rank sorts earlier.
     */
    private int rank;

    public ServerObject(String name, String hostname, String basename, String ipAddress, int rank, String region,
                        String countryCode, List<DBHelper.VpnType> supportedTypes) {
        this.name = name;
        this.hostname = hostname;
        this.baseName = basename;
        this.ipAddress = ipAddress;
        this.rank = rank;
        this.region = region;
        this.countryCode = countryCode;
        // Locale.ROOT keeps the lowercasing the same on every device locale, so "US" always yields
        // the prefix plus "us.png". A null country code throws NullPointerException here.
        this.flagUrl = FLAG_URL_PREFIX + (countryCode.toLowerCase(Locale.ROOT)) + FLAG_URL_SUFFIX;
        this.supportedTypes = supportedTypes;
    }

    public ServerObject() {
    }

    public String getBaseName() {
        return baseName;
    }

    public String getName() {
        return name;
    }

    public String getRegion() {
        return region;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getRank() {
        return rank;
    }

    public String getHostName() {
        return hostname;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public List<DBHelper.VpnType> getSupportedType() {
        return supportedTypes;
    }

    /**
     * Checks each listed type by reference identity and returns false for an empty list. It throws
     * NullPointerException if no list was ever set, as after the no-arg constructor without
     * setSupportedTypes.
     */
    public boolean supportsType(DBHelper.VpnType type) {
        for (DBHelper.VpnType vpn : supportedTypes) {
            if (vpn == type) {
                return true;
            }
        }
        return false;
    }

    public Double getPingTime() {
        return ping_time;
    }

    public void setBaseName(String setBaseName) {
        this.baseName = setBaseName;
    }

    public void setPingTime(Double d) {
        this.ping_time = d;
    }

    public void setName(String n) {
        this.name = n;
    }

    public void setRegion(String r) {
        this.region = r;
    }

    /**
     * Does not recompute flagUrl; call setFlagUrl as well if the flag should follow the new code.
     */
    public void setCountryCode(String cc) {
        this.countryCode = cc;
    }

    public void setRank(int r) {
        this.rank = r;
    }

    public void setHostName(String h) {
        this.hostname = h;
    }

    public void setIpAddress(String ip) {
        this.ipAddress = ip;
    }

    public void setFlagUrl(String flag) {
        this.flagUrl = flag;
    }

    public void setSupportedTypes(List<DBHelper.VpnType> v) {
        this.supportedTypes = v;
    }

    @Override
    public int compareTo(ServerObject another) {
        // Ascending by rank: ranks 3 and 5 give 3 - 5 = -2, so this server sorts first.
        return this.getRank() - another.getRank();
    }
}
