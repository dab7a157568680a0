/*
 * Holds the details of a connection read from an API JSON object: the server's name, its country
 * code and an IP address. All three are read once in the constructor, and nothing changes them
 * afterwards.
 */
package com.rallerex.vyprvpn.app.service.apicalls.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO (Plain Old Java Object) to hold response from API for connection info.
 */
public class ConnectionInfoApiReturnPOJO {

    // API Key Constants
    private static final String PARAM_SERVER_LOCATION = "name";
    private static final String PARAM_SERVER_COUNTRY_CODE = "country_code";
    private static final String PARAM_IP_ADDRESS = "ip";

    private final String serverLocation;
    private final String serverCountryCode;
    private final String ipAddress;

    /**
     * Each key is read with getString, so a missing key makes the constructor throw JSONException
     * and no object is built.
     */
    public ConnectionInfoApiReturnPOJO(JSONObject connJSONObject) throws JSONException {
        serverLocation = connJSONObject.getString(PARAM_SERVER_LOCATION);
        serverCountryCode = connJSONObject.getString(PARAM_SERVER_COUNTRY_CODE);
        ipAddress = connJSONObject.getString(PARAM_IP_ADDRESS);
    }

    public String getServerLocation() {
        return serverLocation;
    }

    public String getServerCountryCode() {
        return serverCountryCode;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
