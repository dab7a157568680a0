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
    val site = server.type
    // A null server, or any type other than public or test, sends no event and leaves the logger
    // state and start reason unchanged.
    if ("public" != site && "test" != site) return@launch
    // Read under the logger's lock. -1 is the value this function sets after sending, so a repeat
    // call sends nothing until the logger state changes.
    val state = synchronized(logger) { logger.state }
    if (state == -1) return@launch

    // Time started is milliseconds since epoch. Subtract from now and convert to seconds
    val timeToConnect = (Date().time - connectionTimeStarted) / 1000

    var mMtuString = vyprPreferences.getString(VyprPreferences.PreferenceKey.Mtu.key)
    if (TextUtils.isEmpty(mMtuString)) {
        mMtuString = "undefined"
    }

    Timber.tag("SERLOG")
    Timber.d(
            "Sending connection started mixpanel event: %s, debug message: %s, verbose: %s",
            logger.resultMessage(),
            debugMessage?.message,
            debugMessage?.verboseMessage()
    )

    val protocolType = when (featureFlags) {
        1 -> when (server.sslMode) {
            2 -> "Chameleon:v2"
            3 -> "Chameleon:v3"
            else -> "Chameleon"
        }
        5 -> "WireGuard"
        else -> "OpenVPN-256"
    }

    val connectionStartedEvent = MixpanelEvent.Builder("Connection Started")
    connectionStartedEvent.put("server hostname", server.hostname)
    connectionStartedEvent.put("server IP", server.ip)
    connectionStartedEvent.put("protocol", protocolType)
    connectionStartedEvent.putBoolean("fastest server", vyprPreferences.isFastestServer())
    connectionStartedEvent.put("port", "" + portUsed)
    connectionStartedEvent.put("connection result", initSuccess.result)
    connectionStartedEvent.put("result message", logger.resultMessage())
    connectionStartedEvent.put("debug message", debugMessage?.message)
    connectionStartedEvent.put("debug message - verbose", debugMessage?.verboseMessage())
    connectionStartedEvent.put("time to connect", "" + timeToConnect)
    connectionStartedEvent.put("connection tag", mixTag)
    // Any stored non-empty value counts as on, except a stored "undefined", which cannot be told
    // apart from no value.
    connectionStartedEvent.putBoolean("optimize mtu state", mMtuString != "undefined")
    connectionStartedEvent.put("optimize mtu value", mMtuString)
    connectionStartedEvent.put(
        "start reason",
        vyprPreferences.getString(VyprPreferences.PreferenceKey.LastConnectionStartReason.key)
    )
    // The start reason is read into the event before it is reset below.
    mixpanelManager.sendEvent(MixpanelEvent(connectionStartedEvent))

    // Reset the start reason
    vyprPreferences.setStartReason("null")

    // Remember the protocol of this connection
    vyprPreferences.putValue(VyprPreferences.PreferenceKey.ProtocolLastConnection.key, featureFlags)
    Timber.tag("SERLOG")
    Timber.d("Setting state = %s", -1)
    // Pairs with the -1 check above, so this connection is not reported twice.
    logger.state = -1
}
