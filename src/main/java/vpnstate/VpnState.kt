package vpnstate

import com.rallerex.vyprvpn.app.common.states.ConnectionState

/**
 * Whether the VPN is on or on its way: connecting in any form or connected. Disconnected,
 * disconnecting, waiting for permission and kill switch or content blocking alone count as off.
 */
fun isVpnOn(state: ConnectionState): Boolean = when (state) {
    ConnectionState.MANUAL_CONNECTING,
    ConnectionState.RECONNECT_CONNECTING,
    ConnectionState.TRIGGER_CONNECTING,
    ConnectionState.CONNECTED,
    ConnectionState.TRIGGER_CONNECTED,
    ConnectionState.CONNECTING,
    ConnectionState.RESOLVING,
    ConnectionState.AUTHENTICATING,
    ConnectionState.CONFIGURING,
    ConnectionState.ASSIGNING_IP -> true
    else -> false
}
