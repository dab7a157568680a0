package com.rallerex.vyprvpn.app.datamodel.model;

import com.rallerex.vyprvpn.app.datamodel.database.DBHelper;

import java.util.List;
import java.util.Locale;

/**
 * Data container class that represents a VPN server
 *
 */
public class ServerObject implements Comparable<ServerObject> {
    private String baseName;
    private String name;
    private String region;
    private String countryCode;
    private String flagUrl;
    private String hostname;
    private String ipAddress;
    private List<DBHelper.VpnType> supportedTypes;
    /**
     * Stays null until setPingTime is called.
     */
    private Double ping_time;
    private int rank;

    private static final String FLAG_URL_PREFIX = "http://www.flags.example/images/vpn_flags/64/";
    private static final String FLAG_URL_SUFFIX = ".png";

    /**
     * Leaves supportedTypes null, so supportsType throws until setSupportedTypes is called.
     */
    public ServerObject() {
    }

    /**
     * Class constructor
     *
     * @param name           pretty name for the server
     * @param hostname       server hostname
     * @param ipAddress      server IP address
     * @param rank           rank of the server
     * @param region         region for the server
     * @param countryCode    code for the country
     * @param supportedTypes vpn type supported by this server
     */
    public ServerObject(String name, String hostname, String basename, String ipAddress,
                        int rank, String region, String countryCode,
                        List<DBHelper.VpnType> supportedTypes) {
        this.name = name;
        this.hostname = hostname;
        this.baseName = basename;
        this.ipAddress = ipAddress;
        this.rank = rank;
        this.region = region;
        this.countryCode = countryCode;
        // The flag URL is built once, from the lower-cased country code: "US" gives the prefix,
        // then "us", then ".png". countryCode must not be null here.
        this.flagUrl = FLAG_URL_PREFIX + countryCode.toLowerCase(Locale.ROOT) + FLAG_URL_SUFFIX;
        // The caller's list is kept by reference, so later changes to it show through
        // getSupportedType and supportsType.
        this.supportedTypes = supportedTypes;
    }

    /**
     * Return pretty base name for this server
     *
     * @return facility base name
     */
    public String getBaseName() {
        return baseName;
    }

    /**
     * Return pretty name for this server
     *
     * @return server's name
     */
    public String getName() {
        return name;
    }

    /**
     * Return server region
     *
     * @return server's region
     */
    public String getRegion() {
        return region;
    }

    /**
     * Return server country code
     *
     * @return server's country code
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Return server rank
     *
     * @return server's rank
     */
    public int getRank() {
        return rank;
    }

    /**
     * Return server hostname
     *
     * @return server's hostname
     */
    public String getHostName() {
        return hostname;
    }

    /**
     * Return server IP address
     *
     * @return server's IP address
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Return server's flag url
     *
     * @return the url to the flag icon for the a server in this country
     */
    public String getFlagUrl() {
        return flagUrl;
    }

    /**
     * Return list of supported vpn type
     *
     * @return List of vpn type
     */
    public List<DBHelper.VpnType> getSupportedType() {
        return supportedTypes;
    }

    /**
     * Return true value if this vpn server supports given vpn type
     */
    public boolean supportsType(DBHelper.VpnType type) {
        for (DBHelper.VpnType t : supportedTypes) {
            if (t == type)
                return true;
        }
        return false;
    }

    public Double getPingTime() {
        return ping_time;
    }

    public void setBaseName(String setBaseName) {
        this.baseName = setBaseName;
    }

    public void setPingTime(Double pingTime) {
        this.ping_time = pingTime;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public void setRegion(String newRegion) {
        this.region = newRegion;
    }

    /**
     * This does not rebuild flagUrl; call setFlagUrl separately if the flag should follow.
     */
    public void setCountryCode(String newCountryCode) {
        this.countryCode = newCountryCode;
    }

    public void setRank(int newRank) {
        this.rank = newRank;
    }

    public void setHostName(String newHostName) {
        this.hostname = newHostName;
    }

    public void setIpAddress(String newIpAddress) {
        this.ipAddress = newIpAddress;
    }

    public void setFlagUrl(String newFlagUrl) {
        this.flagUrl = newFlagUrl;
    }

    public void setSupportedTypes(List<DBHelper.VpnType> newSupportedTypes) {
        this.supportedTypes = newSupportedTypes;
    }

    @Override
    public int compareTo(ServerObject o) {
        // Sorts by ascending rank: rank 1 comes before rank 3 because 1 - 3 = -2.
        return getRank() - o.getRank();
    }
}
