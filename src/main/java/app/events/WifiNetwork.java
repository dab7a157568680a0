/*
 * Value wrapper for a single SSID string; two instances are equal exactly when their SSIDs match,
 * nulls included.
 */
package app.events;

import java.util.Objects;

public final class WifiNetwork {
    public final String ssid;

    public WifiNetwork(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WifiNetwork)) {
            return false;
        }
        WifiNetwork that = (WifiNetwork) other;
        if (!Objects.equals(this.ssid, that.ssid)) {
            return false;
        }
        return true;
    }

    /**
     * Dereferences ssid directly, so a null ssid works with equals but not with hashing.
     */
    @Override
    public final int hashCode() {
        return this.ssid.hashCode();
    }

    @Override
    public final String toString() {
        return "WifiNetwork(ssid=" + this.ssid + ")";
    }
}
