package connection

/**
 * Whether a connection is running and the elapsed realtime from which its time is counted
 * (GlobalStateManager.connectionTimeState).
 */
data class ConnectionTime(val connected: Boolean, val time: Long)
