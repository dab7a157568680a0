/*
 * Reads a usage JSON object into a byte cap and the bytes still left, both read once in the
 * constructor.
 */
package com.rallerex.vyprvpn.app.service.apicalls.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO (Plain Old Java Object) to hold response from API for usage.
 */
public class UsageAPIReturnPOJO {
    private static final String JSON_USAGE_MAX_KEY = "usage_max";
    private static final String JSON_REMAINING_BYTES_KEY = "remaining_bytes";
    private static final String JSON_USAGE_MAX_BREAKDOWN_KEY = "usage_max_breakdown";

    private long usageBytesMax;
    private long usageBytesRemaining;

    /**
     * usage_max and remaining_bytes are both required; if either is missing, JSONException means
     * no object is built.
     */
    public UsageAPIReturnPOJO(JSONObject usageAPIJSONObject) throws JSONException {
        usageBytesMax = usageAPIJSONObject.getLong(JSON_USAGE_MAX_KEY);
        usageBytesRemaining = usageAPIJSONObject.getLong(JSON_REMAINING_BYTES_KEY);
    }

    public long getUbaDataRemaining() {
        return usageBytesRemaining;
    }

    public long getUbaDataUsageMax() {
        return usageBytesMax;
    }

}
