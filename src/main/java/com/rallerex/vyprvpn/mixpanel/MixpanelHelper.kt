/*
 * Builds analytics events for connection outcomes, disconnects, logins and connection-info
 * failures, and hands them to the injected MixpanelManager. Each event starts as a
 * MixpanelEvent.Builder. The builder is filled with string or boolean properties keyed by the
 * companion's constants, then wrapped in a MixpanelEvent. It is either sent directly or, for
 * login, queued. The connection-started and failure events run on GlobalScope and read the current
 * server from ServersRepository. The disconnect event is a suspend call that takes its server from
 * the caller. Wherever sendEvent is called, an exception it throws is logged and not rethrown.
 */
package com.rallerex.vyprvpn.mixpanel

import android.os.SystemClock
import android.text.TextUtils
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.rallerex.vyprvpn.app.common.logging.AppLogger
import java.util.Date

class MixpanelHelper {
    /**
     * value is the text sent as the connection result property.
     */
    enum class ConnectionResult private constructor(val value: String) {
        SUCCEEDED("succeeded"), FAILED("failed");
    }

    val serversRepository: ServersRepository
    val preferences: VyprPreferences
    val mixpanelManager: MixpanelManager

    constructor(serversRepository: ServersRepository, preferences: VyprPreferences, mixpanelManager: MixpanelManager) {
        this.serversRepository = serversRepository
        this.preferences = preferences
        this.mixpanelManager = mixpanelManager
    }

    /**
     * Returns at once and does its work in a coroutine, so the event may go out after the caller
     * moves on. connectionStartTimeMillis is subtracted from Date().time, so it must be wall-clock
     * epoch milliseconds, unlike the elapsed-realtime start used by the failure event.
     */
    fun sendConnectionStartedEvent(connectionTag: String?,
                                   result: ConnectionResult,
                                   openVpnMixpanelLogger: OpenVpnMixpanelLogger,
                                   connectionStartTimeMillis: Long,
                                   port: Int,
                                   error: DebugMessage?,
                                   protocolType: Int) {
        GlobalScope.launch {
            // With no current server nothing is sent, and the logger state stays unchanged.
            val server = serversRepository.getCurrentServer() ?: return@launch
            // Only servers of type "public" or "test" are reported; any other type skips the event
            // and leaves the logger state as it is.
            if (server.serverType == "public" || "test" == server.serverType) {
                // Reading and resetting happen in one block locked on the logger object itself.
                // The returned pair holds the values from before the reset, so two concurrent
                // calls cannot both see an unreported state.
                val (state, stateMessage) = synchronized(openVpnMixpanelLogger) {
                    val currentState = openVpnMixpanelLogger.state
                    val currentMessage = openVpnMixpanelLogger.stateMessage
                    if (currentState != -1) {
                        AppLogger.tag("SERLOG").debug("Setting state = %s", -1)
                        openVpnMixpanelLogger.setState(-1)
                    }
                    currentState to currentMessage
                }
                // State -1 means this attempt was already reported. It is set under the lock before
                // sending, so a repeated call sends nothing.
                if (state != -1) {
                    // Whole seconds, truncated: a start 4,900 ms ago gives 4.
                    val timeToConnect = (Date().time - connectionStartTimeMillis) / 1000
                    // A missing mtu preference leaves the value empty, and it becomes "undefined"
                    // below.
                    var mtuValueString = preferences.getDataStoreValue(VyprPreferences.PreferenceKey.Mtu) ?: ""

                    if (TextUtils.isEmpty(mtuValueString)) {
                        mtuValueString = "undefined"
                    }

                    // Null when no error was passed, and the verbose property is then sent as
                    // null.
                    val verboseErrorMessage = error?.describe() ?: null
                    AppLogger.tag("SERLOG").debug("Sending connection started mixpanel event: %s, debug message: %s, verbose: %s", stateMessage, error?.messageText, error?.describe())
                    val mixpanelEventBuilder = MixpanelEvent.Builder(EVENT_NAME_CONNECTION_STARTED).apply {
                        addProperty(PROPERTY_SERVER_HOSTNAME, server.hostname)
                        addProperty(PROPERTY_SERVER_IP, server.ip)

                        // Protocol 1 is labelled by the server's chameleon version: 2 gives
                        // "Chameleon:v2", 3 gives "Chameleon:v3" and any other gives plain
                        // "Chameleon". Protocol 5 is "WireGuard", and every other value falls to
                        // "OpenVPN-256".
                        val protocolName = when (protocolType) {
                            1 -> when (server.chameleonVersion) {
                                2 -> "Chameleon:v2"
                                3 -> "Chameleon:v3"
                                else -> "Chameleon"
                            }
                            5 -> "WireGuard"
                            else -> "OpenVPN-256"
                        }

                        addProperty(PROPERTY_PROTOCOL_TYPE, protocolName)
                        addBoolean(PROPERTY_FASTEST_SERVER, preferences.isFastestServerSelected())
                        addProperty(PROPERTY_PORT, port.toString())
                        addProperty(PROPERTY_CONNECTION_RESULT, result.value)
                        // stateMessage was captured before the reset to -1, so it describes this
                        // attempt.
                        addProperty(PROPERTY_CONNECTION_RESULT_DETAIL, stateMessage)
                        addProperty(PROPERTY_DEBUG_MESSAGE, error?.messageText ?: null)
                        addProperty(PROPERTY_VERBOSE_ERROR_MESSAGE, verboseErrorMessage)
                        addProperty(PROPERTY_TIME_TO_CONNECT, timeToConnect.toString())
                        addProperty(PROPERTY_CONNECTION_TAG, connectionTag)
                        // True whenever a non-empty mtu value was stored. Because the fallback is
                        // the word "undefined", a stored value that is literally "undefined" also
                        // reads as false.
                        addBoolean(PROPERTY_OPTIMIZE_MTU_STATE, mtuValueString != "undefined")
                        addProperty(PROPERTY_OPTIMIZE_MTU_VALUE, mtuValueString)
                        // A missing start reason is sent as an empty string.
                        addProperty(PROPERTY_START_REASON, preferences.getDataStoreValue(VyprPreferences.PreferenceKey.LastConnectionStartReason) ?: "")
                    }

                    val mixpanelEvent = MixpanelEvent(mixpanelEventBuilder)
                    // Tracking errors are logged, not rethrown, so the preference updates below
                    // still run.
                    try {
                        mixpanelManager.sendEvent(mixpanelEvent)
                    } catch (e: Exception) {
                        AppLogger.error(e)
                    }

                    // Runs after the send attempt whether it succeeded or threw. It stores the
                    // text "null" rather than a null value, then records protocolType under
                    // ProtocolLastConnection.
                    preferences.setLastConnectionStartReason("null")
                    preferences.setDataStoreValue(VyprPreferences.PreferenceKey.ProtocolLastConnection, protocolType)
                }
            }
        }
    }

    /**
     * Sends the "Disconnect" event for the session that ended: its cause, the debug message, the
     * duration in seconds, the port and the top speeds.
     */
    suspend fun trackConnection(
            cause: String,
            reason: String,
            preferences: VyprPreferences,
            durationSeconds: Long,
            port: Int,
            maxDownSpeed: Long,
            maxUpSpeed: Long,
            server: Server
    ) {
        val mixpanelEventBuilder = MixpanelEvent.Builder(EVENT_NAME_DISCONNECT).apply {
            addProperty(PROPERTY_SERVER_HOSTNAME, server.hostname)
            addProperty(PROPERTY_SERVER_IP, server.ip)
            // Unlike the started event, this ignores the chameleon version and reads the protocol
            // from preferences instead of an argument. The preferences parameter shadows the class
            // property of the same name.
            addProperty(PROPERTY_PROTOCOL_TYPE, when (preferences.getCurrentProtocol()) {
                1 -> "Chameleon"
                5 -> "WireGuard"
                else -> "OpenVPN-256"
            })
            addProperty(PROPERTY_PORT, port.toString())
            addProperty(PROPERTY_CAUSE, cause)
            addProperty(PROPERTY_DEBUG_MESSAGE, reason)
            addProperty(PROPERTY_DURATION, durationSeconds.toString())
            addProperty(PROPERTY_MAX_DOWN_SPEED, maxDownSpeed.toString())
            addProperty(PROPERTY_MAX_UP_SPEED, maxUpSpeed.toString())
        }
        // Runs in the caller's coroutine; a send error is logged, and the function still returns
        // normally.
        try {
            mixpanelManager.sendEvent(MixpanelEvent(mixpanelEventBuilder))
        } catch (e: Exception) {
            AppLogger.error(e)
        }
    }

    /**
     * Uses queueEvent instead of sendEvent and adds no properties; an exception from queueEvent
     * propagates to the caller.
     */
    fun sendLoginEvent() {
        val mixpanelEventBuilder = MixpanelEvent.Builder(EVENT_NAME_LOGIN)
        mixpanelManager.queueEvent(MixpanelEvent(mixpanelEventBuilder))
    }

    /**
     * startTimeMillis is subtracted from SystemClock.elapsedRealtime(), so it must come from that
     * same clock. siteFromDb being null or not picks the failure reason.
     */
    fun sendConnectionInfoCallFailureEvent(
            attempts: Int,
            startTimeMillis: Long,
            siteFromDb: String?,
            memorySite: String?
    ) {
        GlobalScope.launch {
            // Unlike the started event, a missing server does not stop the send; its stored
            // hostname is then reported as the text "null".
            val server = serversRepository.getCurrentServer()
            AppLogger.debug("NullSiteInvestigation: sending mixpanel event for short connection. api site %s, memory %s, try: %d",
                    siteFromDb, memorySite, attempts)
            val mixpanelEventBuilder = MixpanelEvent.Builder(EVENT_NAME_SHORT_CONNECTION).apply {
                // A null siteFromDb is reported as a null site, and any other value is taken to
                // mean the connection info call failed.
                val failureReason = if (siteFromDb == null) "site is null" else "error in connection info api call"
                addProperty(PROPERTY_FAILURE_REASON, failureReason)
                addProperty(PROPERTY_STORED_HOSTNAME, server?.hostname ?: "null")
                addProperty(PROPERTY_API_HOSTNAME, siteFromDb ?: "null")
                // memorySite, not the current server's hostname, fills the server hostname
                // property here, and each missing value is written as the text "null".
                addProperty(PROPERTY_SERVER_HOSTNAME, memorySite ?: "null")
                addProperty(PROPERTY_NUM_ATTEMPTS, attempts.toString())
                // Elapsed time since boot in whole seconds: a start at 10,000 ms and an end at
                // 25,400 ms give 15.
                val endTimeMillis = SystemClock.elapsedRealtime()
                val time = (endTimeMillis - startTimeMillis) / 1000
                addProperty(PROPERTY_FAILURE_TIME, time.toString())
            }

            val mixpanelEvent = MixpanelEvent(mixpanelEventBuilder)
            try {
                mixpanelManager.sendEvent(mixpanelEvent)
            } catch (e: Exception) {
                AppLogger.error(e)
            }
        }
    }

    /**
     * These strings are the exact event names and property keys sent with each event, so renaming
     * one changes what the analytics service receives.
     */
    companion object {
        private const val EVENT_NAME_SHORT_CONNECTION = "Short Connection"
        private const val EVENT_NAME_CONNECTION_STARTED = "Connection Started"
        private const val EVENT_NAME_LOGIN = "Login"
        private const val EVENT_NAME_DISCONNECT = "Disconnect"

        private const val PROPERTY_SERVER_HOSTNAME = "server hostname"
        private const val PROPERTY_SERVER_IP = "server IP"
        private const val PROPERTY_PROTOCOL_TYPE = "protocol"
        private const val PROPERTY_FASTEST_SERVER = "fastest server"
        private const val PROPERTY_PORT = "port"
        private const val PROPERTY_CONNECTION_RESULT = "connection result"
        private const val PROPERTY_CONNECTION_RESULT_DETAIL = "result message"
        private const val PROPERTY_DEBUG_MESSAGE = "debug message"
        private const val PROPERTY_VERBOSE_ERROR_MESSAGE = "debug message - verbose"
        private const val PROPERTY_TIME_TO_CONNECT = "time to connect"
        private const val PROPERTY_CONNECTION_TAG = "connection tag"
        private const val PROPERTY_OPTIMIZE_MTU_STATE = "optimize mtu state"
        private const val PROPERTY_OPTIMIZE_MTU_VALUE = "optimize mtu value"
        private const val PROPERTY_START_REASON = "start reason"
        private const val PROPERTY_FAILURE_REASON = "failure reason"
        private const val PROPERTY_STORED_HOSTNAME = "stored hostname"
        private const val PROPERTY_API_HOSTNAME = "api hostname"
        private const val PROPERTY_NUM_ATTEMPTS = "num attempts"
        private const val PROPERTY_FAILURE_TIME = "time to failure"
        private const val PROPERTY_CAUSE = "cause"
        private const val PROPERTY_DURATION = "duration"
        private const val PROPERTY_MAX_DOWN_SPEED = "max download speed"
        private const val PROPERTY_MAX_UP_SPEED = "max upload speed"
    }
}
