/*
 * Immutable snapshot of connection state: six boolean flags, an integer protocol, an optional
 * affected server and the selected location. Value equality over all nine fields makes two
 * snapshots built from the same inputs compare equal and hash alike.
 */
package app.mainscreen;

import alert.model.AffectedServer;

import com.rallerex.vyprvpn.app.ui.main.ServerChoice;

import java.util.Objects;

public final class VpnConnectionState {
    public final boolean isInitial;
    /**
     * Stored as a raw int; nothing here gives meaning to particular values, and it is compared
     * numerically.
     */
    public final int protocol;
    public final boolean isNetworkAvailable;
    public final boolean isConnected;
    public final boolean isQuickConnect;
    public final boolean isKillSwitchConnected;
    /**
     * May be null: hashCode substitutes 0 and equals uses Objects.equals.
     */
    public final AffectedServer affectedServer;
    /**
     * Must be non-null whenever the state is hashed, because hashCode calls its hashCode directly.
     */
    public final ServerChoice selectedLocation;
    public final boolean isAllowConnectionToCriticalLocations;

    /**
     * Assigns every argument as given, without validation.
     */
    public VpnConnectionState(boolean isInitial, int protocol, boolean isNetworkAvailable, boolean isConnected, boolean isQuickConnect, boolean isKillSwitchConnected, AffectedServer affectedServer, ServerChoice selectedLocation, boolean isAllowConnectionToCriticalLocations) {
        this.isInitial = isInitial;
        this.protocol = protocol;
        this.isNetworkAvailable = isNetworkAvailable;
        this.isConnected = isConnected;
        this.isQuickConnect = isQuickConnect;
        this.isKillSwitchConnected = isKillSwitchConnected;
        this.affectedServer = affectedServer;
        this.selectedLocation = selectedLocation;
        this.isAllowConnectionToCriticalLocations = isAllowConnectionToCriticalLocations;
    }

    /**
     * Checks the six primitives first, then the two object fields with Objects.equals, then the
     * last flag; the first difference returns false.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VpnConnectionState)) {
            return false;
        }
        VpnConnectionState that = (VpnConnectionState) other;
        if (this.isInitial != that.isInitial) {
            return false;
        }
        if (this.protocol != that.protocol) {
            return false;
        }
        if (this.isNetworkAvailable != that.isNetworkAvailable) {
            return false;
        }
        if (this.isConnected != that.isConnected) {
            return false;
        }
        if (this.isQuickConnect != that.isQuickConnect) {
            return false;
        }
        if (this.isKillSwitchConnected != that.isKillSwitchConnected) {
            return false;
        }
        if (!Objects.equals(this.affectedServer, that.affectedServer)) {
            return false;
        }
        if (!Objects.equals(this.selectedLocation, that.selectedLocation)) {
            return false;
        }
        return this.isAllowConnectionToCriticalLocations == that.isAllowConnectionToCriticalLocations;
    }

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false. Each field is folded in order with
     * the 31 multiplier, wrapping on overflow. Example: isInitial true and protocol 2 give 1231 *
     * 31 + 2 = 38163 before the third field is added.
     */
    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(this.isInitial);
        result = (result * 31) + Integer.hashCode(this.protocol);
        result = (result * 31) + Boolean.hashCode(this.isNetworkAvailable);
        result = (result * 31) + Boolean.hashCode(this.isConnected);
        result = (result * 31) + Boolean.hashCode(this.isQuickConnect);
        result = (result * 31) + Boolean.hashCode(this.isKillSwitchConnected);
        result = (result * 31) + (this.affectedServer == null ? 0 : this.affectedServer.hashCode());
        result = (result * 31) + this.selectedLocation.hashCode();
        return (result * 31) + Boolean.hashCode(this.isAllowConnectionToCriticalLocations);
    }

    @Override
    public final String toString() {
        return "VpnConnectionState(isInitial=" + this.isInitial + ", protocol=" + this.protocol + ", isNetworkAvailable=" + this.isNetworkAvailable + ", isConnected=" + this.isConnected + ", isQuickConnect=" + this.isQuickConnect + ", isKillSwitchConnected=" + this.isKillSwitchConnected + ", affectedServer=" + this.affectedServer + ", selectedLocation=" + this.selectedLocation + ", isAllowConnectionToCriticalLocations=" + this.isAllowConnectionToCriticalLocations + ")";
    }
}
