/*
 * Sends a "Connection Started" analytics event describing the current server, protocol, port,
 * result, timing and MTU setting. It then clears the stored start reason, saves the protocol flag
 * and sets the logger state to -1. All of this runs on a new IO coroutine. It returns without
 * sending when there is no current server, when the server type is neither "public" nor "test", or
 * when the logger state is already -1. So after one send, later calls send nothing until the
 * logger state is changed.
 */
package com.rallerex.vyprvpn.mixpanel

import android.text.TextUtils
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Sends the "Connection Started" event for public and test servers,
 * then resets the start reason and the logger state.
 */
internal fun MixpanelHelper.sendConnectionStartedEvent(
    logger: OpenVpnMixpanelLogger,
    connectionTimeStarted: Long,
    debugMessage: DebugMessage?,
    featureFlags: Int,
    portUsed: Int,
    initSuccess: MixpanelHelper.ConnectionResult,
    mixTag: String?
) = CoroutineScope(Dispatchers.IO).launch {
    val server = serversRepository.getCurrentServer() ?: return@launch
    val site = server.serverType
    if ("public" != site && "test" != site) return@launch
    // The state is read while holding the logger's monitor.
    val state = synchronized(logger) { logger.state }
    if (state == -1) return@launch

    // Time started is milliseconds since epoch. Subtract from now and convert to seconds
    val timeToConnect = (Date().time - connectionTimeStarted) / 1000

    // A missing or empty MTU value becomes "undefined", which also makes "optimize mtu state"
    // false below.
    var mMtuString = preferences.getDataStoreValue(VyprPreferences.PreferenceKey.Mtu)
    if (TextUtils.isEmpty(mMtuString)) {
        mMtuString = "undefined"
    }

    Timber.tag("SERLOG")
    Timber.d(
            "Sending connection started mixpanel event: %s, debug message: %s, verbose: %s",
            logger.stateMessage,
            debugMessage?.messageText,
            debugMessage?.describe()
    )

    // Flag 1 picks a Chameleon label from the server's chameleonVersion: 2 gives "Chameleon:v2", 3
    // gives "Chameleon:v3" and any other version gives plain "Chameleon". Flag 5 gives
    // "WireGuard", and every other flag, including 0, is reported as "OpenVPN-256".
    val protocolType = when (featureFlags) {
        1 -> when (server.chameleonVersion) {
            2 -> "Chameleon:v2"
            3 -> "Chameleon:v3"
            else -> "Chameleon"
        }
        5 -> "WireGuard"
        else -> "OpenVPN-256"
    }

    val connectionStartedEvent = MixpanelEvent.Builder("Connection Started")
    connectionStartedEvent.addProperty("server hostname", server.hostname)
    connectionStartedEvent.addProperty("server IP", server.ip)
    connectionStartedEvent.addProperty("protocol", protocolType)
    connectionStartedEvent.addBoolean("fastest server", preferences.isFastestServerSelected())
    // Numbers are sent as strings, e.g. port 443 becomes "443".
    connectionStartedEvent.addProperty("port", "" + portUsed)
    connectionStartedEvent.addProperty("connection result", initSuccess.value)
    connectionStartedEvent.addProperty("result message", logger.stateMessage)
    connectionStartedEvent.addProperty("debug message", debugMessage?.messageText)
    connectionStartedEvent.addProperty("debug message - verbose", debugMessage?.describe())
    connectionStartedEvent.addProperty("time to connect", "" + timeToConnect)
    connectionStartedEvent.addProperty("connection tag", mixTag)
    connectionStartedEvent.addBoolean("optimize mtu state", mMtuString != "undefined")
    connectionStartedEvent.addProperty("optimize mtu value", mMtuString)
    // The start reason is read before the reset below, so the event carries the reason stored for
    // this connection.
    connectionStartedEvent.addProperty(
        "start reason",
        preferences.getDataStoreValue(VyprPreferences.PreferenceKey.LastConnectionStartReason)
    )
    mixpanelManager.sendEvent(MixpanelEvent(connectionStartedEvent))

    // Reset the start reason
    preferences.setLastConnectionStartReason("null")

    // Remember the protocol of this connection
    preferences.setDataStoreValue(VyprPreferences.PreferenceKey.ProtocolLastConnection, featureFlags)
    Timber.tag("SERLOG")
    Timber.d("Setting state = %s", -1)
    // Setting -1 makes the check after the state read return early on later calls.
    logger.setState(-1)
}
