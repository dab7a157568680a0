/*
 * Gson-mapped byte quota for a user: bytes remaining, the byte maximum, and a rotation date, all
 * taken from the JSON keys in the annotations.
 */
package com.rallerex.vyprvpn.app.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UbaUsage {
    @Expose
    @SerializedName("remaining_bytes")
    public long usageBytesRemaining;
    @Expose
    @SerializedName("usage_max")
    public long usageBytesMax;
    @Expose
    @SerializedName("vpn_rotate_date")
    public long rotationDate;

    public long getRotationDate() {
        return rotationDate;
    }

    public void setRotationDate(long rotationDate) {
        this.rotationDate = rotationDate;
    }

    public long getUsageBytesMax() {
        return usageBytesMax;
    }

    public void setUsageBytesMax(long usageBytesMax) {
        this.usageBytesMax = usageBytesMax;
    }

    public long getUsageBytesRemaining() {
        return usageBytesRemaining;
    }

    public void setUsageBytesRemaining(long usageBytesRemaining) {
        this.usageBytesRemaining = usageBytesRemaining;
    }

    /**
     * Only a usageBytesMax of exactly -1 gives false. Any other value, including 0, counts as
     * quota-based. So a payload without "usage_max", which leaves the long at 0, returns true.
     */
    public boolean isUba() {
        return usageBytesMax != -1;
    }
}
