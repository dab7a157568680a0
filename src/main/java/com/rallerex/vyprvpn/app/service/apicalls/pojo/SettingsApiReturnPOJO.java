/*
 * Turns the account settings JSON from the API into one object whose getters report the user's
 * identity, the FAQ link, the firewall state, the allowed protocols, the UDP port ranges for each
 * protocol, the sorted server list and account status such as nonrecurring, usage-based and
 * locked. All parsing happens in the constructor, which calls the private helpers to turn protocol
 * names and the location array into typed values. A missing required key throws out of the
 * constructor, while the helpers drop bad entries or whole lists instead of throwing. When the
 * 'vpn' object is null or absent, only the three top-level strings are set and every other field
 * keeps its default of false, zero or null.
 */
package com.rallerex.vyprvpn.app.service.apicalls.pojo;

import android.support.annotation.Nullable;

import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.datamodel.database.DBHelper;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO (Plain Old Java Object) to hold response from API for settings.
 */
public class SettingsApiReturnPOJO {
    // API Key Constants
    private static final String JSON_USERID_KEY = "userid";
    private static final String JSON_USER_EMAIL_KEY = "user_email";
    private static final String JSON_REGISTRY_KEY = "registry";
    private static final String JSON_FAQ_URL_KEY = "faq";
    public static final String JSON_VPN_KEY = "vpn";
    private static final String JSON_VPNFW_KEY = "opt_vpnfw";
    private static final String JSON_VPNFW_AVAILABLE_KEY = "available";
    private static final String JSON_VPNFW_ENABLED_KEY = "enabled";    private static final String JSON_VPN_PROTOCOLS_KEY = "protocols";
    private static final String JSON_PROTOCOL_OPENVPN160_NAME = "OpenVPN-160";
    private static final String JSON_PROTOCOL_OPENVPN256_NAME = "OpenVPN-256";
    private static final String JSON_PROTOCOL_CHAMELEON_NAME = "Chameleon";
    // Android
    private static final String JSON_PROTOCOL_ANDROID = "Android";
    private static final String JSON_REGIONS_KEY = "region";
    private static final String JSON_COUNTRY_CODE_KEY = "country_code";
    private static final String JSON_PORTS_KEY = "ports";
    private static final String JSON_UDP_KEY = "udp";
    private static final String JSON_PROTOCOLCONFIG_KEY = "protocol_config";
    private static final String JSON_LOCATIONS_KEY = "locations";
    private static final String JSON_LOCATIONS_RANK_KEY = "rank";
    private static final String JSON_LOCATIONS_IP_KEY = "ip";
    private static final String JSON_LOCATIONS_HOSTNAME_KEY = "hostname";
    private static final String JSON_BASENAME_KEY = "basename";
    private static final String JSON_LOCATIONS_NAME_KEY = "name";
    private static final String JSON_LOCATIONS_PROTOCOLS_KEY = "protocols";
    private static final String JSON_EXPIRED_KEY = "expired";
    private static final String JSON_EXPIRED_DATE_KEY = "expired_date";
    private static final String JSON_NONRECURRING_KEY = "nonrecurring";
    private static final String JSON_USAGE_BASED_KEY = "usage_based";
    private static final String JSON_USAGE_MAX_KEY = "usage_max";
    private static final String JSON_USAGE_MAX_BREAKDOWN_KEY = "usage_max_breakdown";
    private static final String JSON_LOCKED_KEY = "locked";
    private static final String JSON_LOCKED_CUSTOM_ACTION = "cust_action";
    private static final String JSON_REMAINING_BYTES_KEY = "remaining_bytes";
    private static final String JSON_FEATURES_KEY = "features";
    private static final String JSON_FEATURES_AVAILABLE_KEY = "available";
    private static final String JSON_ACCOUNT_TYPE_KEY = "account_level_display";
    /**
     * Byte cap used when the account is usage-based but the API sends no usage_max; the remaining
     * data then defaults to this value as well.
     */
    private static final long UBA_DATA_USAGE_MAX_DEFAULT = 500000000L; //500MB default
    private String userID;    private static final String JSON_PING_CONNECTED_KEY = "connected";
    private String userEmail;
    private String faqUrl;
    private boolean firewallAvailable;
    private boolean firewallEnabled;
    /**
     * Stays null when there is no 'vpn' object; otherwise it is a set, so a protocol name that
     * repeats appears only once.
     */
    private Set<AppConstants.VpnProtocol> allowedProtocols;
    /**
     * Null when there is no 'vpn' object, or when a location entry can't be read as a JSON object
     * (see getServerListFromJSON).
     */
    private List<ServerObject> vpnServerList;

    private String displayedAccountLevel;
    private boolean accountIsNonrecurring = false;
    private boolean nonrecurringAccountIsExpired = false;
    /**
     * Stays 0 unless the 'nonrecurring' object carries an expired_date, which is stored as the raw
     * long.
     */
    private long nonrecurringAccountExpirationDate;

    private boolean accountIsUba = false;
    /**
     * Both usage values stay 0 when the 'vpn' object has no usage_based key.
     */
    private long ubaDataUsageMax;
    private long ubaDataRemaining;
    /**
     * These port bounds stay 0 unless the matching UDP array holds exactly one [min, max] pair.
     */
    private int portmaxVpn256;
    private int portMinVpn256;
    private int portmaxChameleon;
    private int portminChameleon;
    /**
     * Set to true whenever a 'locked' key exists, whatever it holds; lockedAction stays null
     * unless that object has cust_action.
     */
    private boolean locked;
    private String lockedAction;

    /**
     * A missing userid, user_email or faq key throws JSONException before any vpn data is read.
     */
    public SettingsApiReturnPOJO(JSONObject settingsAPIJSONObject) throws JSONException {
        userID = settingsAPIJSONObject.getString(JSON_USERID_KEY);
        userEmail = settingsAPIJSONObject.getString(JSON_USER_EMAIL_KEY);
        faqUrl = settingsAPIJSONObject.getString(JSON_FAQ_URL_KEY);
        // isNull is true both for an absent key and for a JSON null, so either case skips all vpn
        // parsing.
        if (!settingsAPIJSONObject.isNull(JSON_VPN_KEY)) {
            // Within 'vpn', the keys read with getJSONObject, getJSONArray, getBoolean or
            // getString (opt_vpnfw, available, protocols, protocol_config, the OpenVPN-256 and
            // Chameleon entries with their ports.udp arrays, locations and account_level_display)
            // are required, and a missing one throws out of the constructor.
            JSONObject vpnJSONObject = settingsAPIJSONObject.getJSONObject(JSON_VPN_KEY);
            JSONObject firewallJSONObject = vpnJSONObject.getJSONObject(JSON_VPNFW_KEY);
            firewallAvailable = firewallJSONObject.getBoolean(JSON_VPNFW_AVAILABLE_KEY);
            // if 'enabled' field is 'true' or absent, then set firewallEnabled to true
            firewallEnabled = !firewallJSONObject.has(JSON_VPNFW_ENABLED_KEY) ||
                    firewallJSONObject.getBoolean(JSON_VPNFW_ENABLED_KEY);
            allowedProtocols = getAllowedProtocolsFromJSONArray(vpnJSONObject.getJSONArray(
                    JSON_VPN_PROTOCOLS_KEY));
            //get port for 256-bit OpenVPN UDP
            JSONObject protocolsJSONObject = vpnJSONObject.getJSONObject(JSON_PROTOCOLCONFIG_KEY);
            JSONObject openVPN256JSONObject = protocolsJSONObject.getJSONObject(JSON_PROTOCOL_OPENVPN256_NAME);
            JSONObject portsOpenVpn256JSONObject = openVPN256JSONObject.getJSONObject(JSON_PORTS_KEY);
            JSONArray udpOpenVpn256JSONArray = portsOpenVpn256JSONObject.getJSONArray(JSON_UDP_KEY);
            // Only a udp array with exactly one element is used, and that element must itself be
            // an array with the minimum at index 0 and the maximum at index 1. For example,
            // [[1000, 2000]] gives min 1000 and max 2000, while an empty array or two ranges
            // leaves both at 0.
            if (udpOpenVpn256JSONArray.length() == 1) {
                JSONArray ubaRanges = udpOpenVpn256JSONArray.getJSONArray(0);
                int portMinOpenVpn256 = ubaRanges.getInt(0);
                int portMaxOpenVpn256 = ubaRanges.getInt(1);
                portmaxVpn256 = portMaxOpenVpn256;
                portMinVpn256 = portMinOpenVpn256;
            }
            //get port for Chameleon UDP
            JSONObject chameleonJSONObject = protocolsJSONObject.getJSONObject(JSON_PROTOCOL_CHAMELEON_NAME);
            JSONObject portsChameleonJSONObject = chameleonJSONObject.getJSONObject(JSON_PORTS_KEY);
            JSONArray udpChameleonJSONArray = portsChameleonJSONObject.getJSONArray(JSON_UDP_KEY);
            // The same one-range rule applies here to the Chameleon entry.
            if (udpChameleonJSONArray.length() == 1) {
                JSONArray ubaRanges = udpChameleonJSONArray.getJSONArray(0);
                int portMinChameleon = ubaRanges.getInt(0);
                int portMaxChameleon = ubaRanges.getInt(1);
                portmaxChameleon = portMaxChameleon;
                portminChameleon = portMinChameleon;
            }
            // The helper returns null instead of throwing when an entry is unreadable, so the
            // constructor still succeeds, with a null server list.
            vpnServerList = getServerListFromJSON(vpnJSONObject.getJSONArray(JSON_LOCATIONS_KEY));
            displayedAccountLevel = vpnJSONObject.getString(JSON_ACCOUNT_TYPE_KEY);
            // The expiry flag and the expiration date are read only from inside the nonrecurring
            // object; without it they stay false and 0.
            accountIsNonrecurring = vpnJSONObject.has(JSON_NONRECURRING_KEY);
            if (accountIsNonrecurring) {
                JSONObject nonrecurringJSONObject = vpnJSONObject.getJSONObject(JSON_NONRECURRING_KEY);
                nonrecurringAccountIsExpired = nonrecurringJSONObject.has(JSON_EXPIRED_KEY) &&
                        nonrecurringJSONObject.getBoolean(JSON_EXPIRED_KEY);
                if (nonrecurringJSONObject.has(JSON_EXPIRED_DATE_KEY)) {
                    nonrecurringAccountExpirationDate = nonrecurringJSONObject.getLong(JSON_EXPIRED_DATE_KEY);
                }
            }

            // The usage fields are filled whenever usage_based exists, even if its value is false.
            // The cap is assigned first because the default for remaining bytes reads it. For
            // example, usage_based true with neither usage_max nor remaining_bytes gives a cap of
            // 500000000 and the same amount remaining.
            if (vpnJSONObject.has(JSON_USAGE_BASED_KEY)) {
                accountIsUba = vpnJSONObject.getBoolean(JSON_USAGE_BASED_KEY);
                ubaDataUsageMax = (vpnJSONObject.has(JSON_USAGE_MAX_KEY)) ?
                        vpnJSONObject.getLong(JSON_USAGE_MAX_KEY) : UBA_DATA_USAGE_MAX_DEFAULT;
                ubaDataRemaining = vpnJSONObject.has(JSON_REMAINING_BYTES_KEY) ?
                        vpnJSONObject.getLong(JSON_REMAINING_BYTES_KEY) : ubaDataUsageMax;
            }

            // getJSONObject throws if 'locked' is not an object, and that exception leaves the
            // constructor.
            if (vpnJSONObject.has(JSON_LOCKED_KEY)) {
                locked = true;
                JSONObject lockedObj = vpnJSONObject.getJSONObject(JSON_LOCKED_KEY);
                if (lockedObj.has(JSON_LOCKED_CUSTOM_ACTION)) {
                    lockedAction = lockedObj.getString(JSON_LOCKED_CUSTOM_ACTION);
                }
            }
        }
    }

    /**
     * Creates server list from JSON array of data from API
     *
     * @param locationKeyJSONArray JSON array from API call for servers
     * @return list of servers
     */
    private List<ServerObject> getServerListFromJSON(JSONArray locationKeyJSONArray) {
        List<ServerObject> vpnServerList = new ArrayList<>();
        // Only getJSONObject(i) can throw here, because getServerObjectFromJSON catches its own
        // errors, so a single non-object entry discards the whole list and null is returned.
        try {
            for (int i = 0; i < locationKeyJSONArray.length(); i++) {
                ServerObject server = getServerObjectFromJSON(locationKeyJSONArray.getJSONObject(i));
                if (server != null) {
                    vpnServerList.add(server);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        // Servers are sorted by ServerObject's natural ordering.
        Collections.sort(vpnServerList);
        return vpnServerList;
    }

    /**
     * Creates server object from JSON object
     *
     * @param serverJSONObject JSON for server object
     * @return ServerObject
     */
    private ServerObject getServerObjectFromJSON(JSONObject serverJSONObject) {
        if (serverJSONObject == null) {
            return null;
        }
        try {
            // name, hostname, ip and protocols are required; if any is missing, the JSONException
            // is caught below and only this server is dropped.
            String name = serverJSONObject.getString(JSON_LOCATIONS_NAME_KEY);
            String hostname = serverJSONObject.getString(JSON_LOCATIONS_HOSTNAME_KEY);
            // optString with no fallback gives an empty string for a missing basename.
            String baseName = serverJSONObject.optString(JSON_BASENAME_KEY);
            String ip = serverJSONObject.getString(JSON_LOCATIONS_IP_KEY);

            String stringRank = serverJSONObject.optString(JSON_LOCATIONS_RANK_KEY, "");
            String region = serverJSONObject.optString(JSON_REGIONS_KEY, "");
            String countryCode = serverJSONObject.optString(JSON_COUNTRY_CODE_KEY, "");
            // Rank arrives as text: an absent or empty rank becomes 0, and "5" becomes 5.
            Integer rank = !stringRank.equals("") ? Integer.parseInt(stringRank) : 0;

            JSONArray jsonArray = serverJSONObject.getJSONArray(JSON_LOCATIONS_PROTOCOLS_KEY);
            List<DBHelper.VpnType> supportedVpnProtocols = new ArrayList<>();
            // Each protocol name is mapped through DBHelper.VpnType, and names it maps to null are
            // left out, so a server can end up with an empty protocol list.
            for (int i = 0; i < jsonArray.length(); i++) {
                String protocol_string = jsonArray.getString(i);
                DBHelper.VpnType vpn = DBHelper.VpnType.getTypeForNameString(protocol_string);
                if (vpn != null) {
                    supportedVpnProtocols.add(vpn);
                }
            }
            return new ServerObject(name, hostname, baseName, ip, rank, region, countryCode,
                    supportedVpnProtocols);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Get the list of vpn protocols that are allowed given the current account
     *
     * @param protocolJSONArray JSON array of protocol names from API
     * @return list of VPN protocols that account can use
     */
    private Set<AppConstants.VpnProtocol> getAllowedProtocolsFromJSONArray(JSONArray protocolJSONArray) {
        // A HashSet drops repeated names, and entries that can't be read or don't map to a known
        // protocol are skipped, so the result may be empty but is not null.
        Set<AppConstants.VpnProtocol> allowedProtocols = new HashSet<>();
        if (protocolJSONArray != null) {
            for (int i = 0; i < protocolJSONArray.length(); i++) {
                try {
                    String value = protocolJSONArray.getString(i);
                    AppConstants.VpnProtocol protocol = getProtocolFromString(value);
                    if (protocol != null) {
                        allowedProtocols.add(protocol);
                    } else {
                        Logger.w("Protocol not supported", "could not get protocol from string for: "
                                + value);
                    }
                } catch (JSONException e) {
                    //ignore
                }
            }
        }
        return allowedProtocols;
    }

    /**
     * Names must match exactly, case included: 'OpenVPN-256' gives OPENVPN256, while 'openvpn-256'
     * or any other text gives null.
     */
    private AppConstants.VpnProtocol getProtocolFromString(String protocolApiName) {
        if (JSON_PROTOCOL_CHAMELEON_NAME.equals(protocolApiName)) {
            return AppConstants.VpnProtocol.CHAMELEON;
        } else if (JSON_PROTOCOL_OPENVPN256_NAME.equals(protocolApiName)) {
            return AppConstants.VpnProtocol.OPENVPN256;
        } else if (JSON_PROTOCOL_OPENVPN160_NAME.equals(protocolApiName)) {
            return AppConstants.VpnProtocol.OPENVPN160;
        } else if (JSON_PROTOCOL_ANDROID.equals(protocolApiName)) {
            return AppConstants.VpnProtocol.ANDROID;
        }
        return null;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getFAQUrl() {
        return faqUrl;
    }

    /**
     * Returns true only when the firewall is both available and enabled; with no 'vpn' object both
     * are false.
     */
    public boolean getNATFirewall() {
        return firewallAvailable && firewallEnabled;
    }

    @Nullable
    public Set<AppConstants.VpnProtocol> getAllowedProtocols() {
        return allowedProtocols;
    }

    @Nullable
    public List<ServerObject> getServerList() {
        return vpnServerList;
    }

    public String getDisplayedAccountLevel() { return displayedAccountLevel; }

    // account is nonrecurring if 'nonrecurring' field is present in JSON data
    public boolean getAccountIsNonrecurring() { return accountIsNonrecurring; }

    // account is expired if 'expired' field is present and 'true'
    public boolean getNonrecurringAccountIsExpired() { return nonrecurringAccountIsExpired; }

    public long getNonrecurringAccountExpirationDate() { return nonrecurringAccountExpirationDate; }

    public boolean getAccountIsUba() {
        return accountIsUba;
    }

    public long getUbaDataUsageMax() {
        return ubaDataUsageMax;
    }

    public long getUbaDataRemaining() {
        return ubaDataRemaining;
    }

    public int getPortMin256(){
        return portMinVpn256;
    }

    public int getPortmax256(){
        return portmaxVpn256;
    }

    public int getPortminChameleon(){
        return portminChameleon;
    }

    public int getPortmaxChameleon(){
        return portmaxChameleon;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getLockedAction() {
        return lockedAction;
    }
}
