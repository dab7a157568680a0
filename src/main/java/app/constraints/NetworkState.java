/*
 * Immutable value holding four network flags: connected, validated, metered and not roaming. Two
 * instances are equal only when all four flags match, and hashCode mixes the same four fields, so
 * equal states always hash alike and can serve as map keys or be compared to detect real changes.
 * toString lists every flag by name for logging.
 */
package app.constraints;


public final class NetworkState {
    public final boolean isConnected;
    public final boolean isValidated;
    public final boolean isMetered;
    public final boolean isNotRoaming;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NetworkState)) {
            return false;
        }
        NetworkState networkState = (NetworkState) other;
        if (this.isConnected != networkState.isConnected || this.isValidated != networkState.isValidated || this.isMetered != networkState.isMetered || this.isNotRoaming != networkState.isNotRoaming) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with multiplier 31, so swapping two differing
        // flags changes the hash. All false gives ((1237*31+1237)*31+1237)*31+1237 = 38079808,
        // since Boolean.hashCode(false) is 1237 and true is 1231.
        int hash = ((Boolean.hashCode(this.isConnected) * 31 + Boolean.hashCode(this.isValidated)) * 31 + Boolean.hashCode(this.isMetered)) * 31;
        return Boolean.hashCode(this.isNotRoaming) + hash;
    }

    @Override
    public final String toString() {
        return "NetworkState(isConnected=" + this.isConnected + ", isValidated=" + this.isValidated + ", isMetered=" + this.isMetered + ", isNotRoaming=" + this.isNotRoaming + ')';
    }

    public NetworkState(boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming) {
        this.isConnected = isConnected;
        this.isValidated = isValidated;
        this.isMetered = isMetered;
        this.isNotRoaming = isNotRoaming;
    }
}
