package connection

/**
 * A change of the device's non-VPN connectivity, with the elapsed realtime at which it was seen
 * (VpnConnectionMonitor posts it to GlobalStateManager).
 */
data class ConnectionEvent(val connected: Boolean, val time: Long)
