/*
 * Immutable value record describing one server entry: name, region, icon URL, host, IP address and
 * an integer rank. equals and hashCode cover all six fields, so a change to any of them, rank
 * included, makes a different item.
 */
package app.mainscreen;

import java.util.Objects;

public final class ServerItem {
    public final String name;
    public final String region;
    public final String iconUrl;
    public final String serverHost;
    public final String ip;
    public final int rank;

    /**
     * Stores the arguments unchecked; ip is the one field that hashCode needs to be non-null.
     */
    public ServerItem(String name, String region, String iconUrl, String serverHost, String ip, int rank) {
        this.name = name;
        this.region = region;
        this.iconUrl = iconUrl;
        this.serverHost = serverHost;
        this.ip = ip;
        this.rank = rank;
    }

    /**
     * Strings compare with Objects.equals, so two nulls match; rank is compared by value last.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServerItem)) {
            return false;
        }
        ServerItem that = (ServerItem) other;
        if (!Objects.equals(this.name, that.name)) {
            return false;
        }
        if (!Objects.equals(this.region, that.region)) {
            return false;
        }
        if (!Objects.equals(this.iconUrl, that.iconUrl)) {
            return false;
        }
        if (!Objects.equals(this.serverHost, that.serverHost)) {
            return false;
        }
        if (!Objects.equals(this.ip, that.ip)) {
            return false;
        }
        return this.rank == that.rank;
    }

    /**
     * Starts from the name hash, or 0 for null, and folds each later field with the 31 multiplier,
     * wrapping on overflow. Example: with name, region, iconUrl and serverHost all null, each step
     * yields 0, so rank 3 gives ip.hashCode() * 31 + 3.
     */
    @Override
    public final int hashCode() {
        int result = this.name == null ? 0 : this.name.hashCode();
        result = (result * 31) + (this.region == null ? 0 : this.region.hashCode());
        result = (result * 31) + (this.iconUrl == null ? 0 : this.iconUrl.hashCode());
        result = (result * 31) + (this.serverHost != null ? this.serverHost.hashCode() : 0);
        result = (result * 31) + this.ip.hashCode();
        return (result * 31) + Integer.hashCode(this.rank);
    }

    @Override
    public final String toString() {
        return "ServerItem(name=" + this.name + ", region=" + this.region + ", iconUrl=" + this.iconUrl + ", serverHost=" + this.serverHost + ", ip=" + this.ip + ", rank=" + this.rank + ")";
    }
}
