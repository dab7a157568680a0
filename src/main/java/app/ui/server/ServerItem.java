/*
 * Immutable value type describing one server row: name, region, icon, favorite flag, host and
 * address, rank, ping, protocol flags and status. The constructor takes each field from its
 * argument unless a defaultsMask bit overrides it. equals, hashCode and toString cover every
 * field, so two items built from the same values behave as one key in sets and maps.
 */
package app.ui.server;

import com.rallerex.vyprvpn.app.alert.ServerStatus;
import com.rallerex.vyprvpn.app.ui.server.PingLevel;


public final class ServerItem {

    public final String iconUrl;
    public final boolean favorite;
    public final boolean hasChameleon;
    public final boolean hasChameleon2;
    public final boolean hasChameleon3;
    public final boolean hasOpenVpn;
    public final boolean hasWireGuard;
    public final String ip;
    public final String name;
    /**
     * Ping value; both it and rank become 0 when their mask bit is set.
     */
    public final int ping;
    public final PingLevel pingLevel;
    public final String region;
    public final int rank;
    public final ServerStatus serverStatus;
    public final String serverHost;

    // each set bit of defaultsMask replaces the matching argument with its default value
    public ServerItem(String name, String region, String iconUrl, boolean favorite, String serverHost, String ip, int rank, int ping, PingLevel pingLevel, boolean hasOpenVpn, boolean hasWireGuard, boolean hasChameleon, boolean hasChameleon2, boolean hasChameleon3, ServerStatus serverStatus, int defaultsMask) {
        // Bits follow the argument order: 1 name, 2 region, 4 iconUrl, 8 favorite, 16 serverHost,
        // then 64 ip up to 32768 serverStatus. Bit 32 is read by no field, so setting it changes
        // nothing. Example: mask 576 (64+512) gives ip "" and pingLevel DEFAULT and keeps every
        // other argument.
        this.name = (defaultsMask & 1) != 0 ? null : name;
        this.region = (defaultsMask & 2) != 0 ? null : region;
        this.iconUrl = (defaultsMask & 4) != 0 ? null : iconUrl;
        this.favorite = (defaultsMask & 8) != 0 ? false : favorite;
        this.serverHost = (defaultsMask & 16) != 0 ? null : serverHost;
        // ip defaults to an empty string rather than null, which keeps the unguarded ip.hashCode()
        // working when the default is used; a null ip passed with bit 64 clear makes hashCode
        // throw.
        this.ip = (defaultsMask & 64) != 0 ? "" : ip;
        this.rank = (defaultsMask & 128) != 0 ? 0 : rank;
        this.ping = (defaultsMask & 256) != 0 ? 0 : ping;
        this.pingLevel = (defaultsMask & 512) != 0 ? PingLevel.DEFAULT : pingLevel;
        // The five protocol flags default to true, unlike favorite, which defaults to false.
        this.hasOpenVpn = (defaultsMask & 1024) != 0 ? true : hasOpenVpn;
        this.hasWireGuard = (defaultsMask & 2048) != 0 ? true : hasWireGuard;
        this.hasChameleon = (defaultsMask & 4096) != 0 ? true : hasChameleon;
        this.hasChameleon2 = (defaultsMask & 8192) != 0 ? true : hasChameleon2;
        this.hasChameleon3 = (defaultsMask & 16384) != 0 ? true : hasChameleon3;
        // serverStatus may end up null, and equals, hashCode and toString all accept that.
        this.serverStatus = (defaultsMask & 32768) != 0 ? null : serverStatus;
    }

    /**
     * Compares all fifteen fields: strings through Objects.equals so two nulls match, and
     * pingLevel and serverStatus by identity. A null other fails instanceof and gives false.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServerItem)) {
            return false;
        }
        ServerItem serverItem = (ServerItem) other;
        if (!java.util.Objects.equals(this.name, serverItem.name) || !java.util.Objects.equals(this.region, serverItem.region) || !java.util.Objects.equals(this.iconUrl, serverItem.iconUrl) || this.favorite != serverItem.favorite || !java.util.Objects.equals(this.serverHost, serverItem.serverHost) || !java.util.Objects.equals(this.ip, serverItem.ip)) {
            return false;
        }
        if (this.rank != serverItem.rank) {
            return false;
        }
        if (this.ping != serverItem.ping) {
            return false;
        }
        if (this.pingLevel != serverItem.pingLevel) {
            return false;
        }
        if (this.hasOpenVpn != serverItem.hasOpenVpn || this.hasWireGuard != serverItem.hasWireGuard || this.hasChameleon != serverItem.hasChameleon || this.hasChameleon2 != serverItem.hasChameleon2 || this.hasChameleon3 != serverItem.hasChameleon3 || this.serverStatus != serverItem.serverStatus) {
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in the order equals checks them, multiplying by 31 between steps, so equal
     * items hash equally. Null strings and a null serverStatus count as 0; ip and pingLevel are
     * dereferenced directly and must be non-null.
     */
    public int hashCode() {
        String str = this.name;
        int hashCode = (str == null ? 0 : str.hashCode()) * 31;
        String str2 = this.region;
        int hashCode2 = (hashCode + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.iconUrl;
        int favoriteHash = ((hashCode2 + (str3 == null ? 0 : str3.hashCode())) * 31 + Boolean.hashCode(this.favorite)) * 31;
        String str4 = this.serverHost;
        // the always-null secondary text adds nothing, hence the extra factor of 31
        int hashCode3 = (favoriteHash + (str4 == null ? 0 : str4.hashCode())) * 961;
        int ipHash = (hashCode3 + this.ip.hashCode()) * 31;
        int rankHash = (ipHash + Integer.hashCode(this.rank)) * 31;
        int pingHash = (rankHash + Integer.hashCode(this.ping)) * 31;
        // From here each protocol flag is added and then multiplied by 31; Boolean.hashCode gives
        // 1231 for true and 1237 for false.
        int flagsHash = (this.pingLevel.hashCode() + pingHash) * 31;
        flagsHash = (flagsHash + Boolean.hashCode(this.hasOpenVpn)) * 31;
        flagsHash = (flagsHash + Boolean.hashCode(this.hasWireGuard)) * 31;
        flagsHash = (flagsHash + Boolean.hashCode(this.hasChameleon)) * 31;
        flagsHash = (flagsHash + Boolean.hashCode(this.hasChameleon2)) * 31;
        flagsHash = (flagsHash + Boolean.hashCode(this.hasChameleon3)) * 31;
        ServerStatus serverStatus2 = this.serverStatus;
        return flagsHash + (serverStatus2 != null ? serverStatus2.hashCode() : 0);
    }

    /**
     * Lists every field plus a secondaryText entry that always prints null, for example
     * ServerItem(name=A, region=null, ..., secondaryText=null, ip=, ...).
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("ServerItem(name=");
        builder.append(this.name);
        builder.append(", region=");
        builder.append(this.region);
        builder.append(", iconUrl=");
        builder.append(this.iconUrl);
        builder.append(", favorite=");
        builder.append(this.favorite);
        builder.append(", serverHost=");
        builder.append(this.serverHost);
        builder.append(", secondaryText=");
        builder.append((String) null);
        builder.append(", ip=");
        builder.append(this.ip);
        builder.append(", rank=");
        builder.append(this.rank);
        builder.append(", ping=");
        builder.append(this.ping);
        builder.append(", pingLevel=");
        builder.append(this.pingLevel);
        builder.append(", hasOpenVpn=");
        builder.append(this.hasOpenVpn);
        builder.append(", hasWireGuard=");
        builder.append(this.hasWireGuard);
        builder.append(", hasChameleon=");
        builder.append(this.hasChameleon);
        builder.append(", hasChameleon2=");
        builder.append(this.hasChameleon2);
        builder.append(", hasChameleon3=");
        builder.append(this.hasChameleon3);
        builder.append(", serverStatus=");
        builder.append(this.serverStatus);
        builder.append(")");
        return builder.toString();
    }
}
