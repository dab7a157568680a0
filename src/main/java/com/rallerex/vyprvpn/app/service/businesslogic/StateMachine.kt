package com.rallerex.vyprvpn.app.service.businesslogic

import account.AccountStateUtils
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.TrafficStats
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.AppConstants.AutoconnectEvent
import com.rallerex.vyprvpn.app.common.ConnectionCause
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.NetworkTestService
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.common.states.ConnectionProcessStep
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState
import com.rallerex.vyprvpn.app.common.util.NetworkConnectivity
import com.rallerex.vyprvpn.app.service.NotificationActionService
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState
import com.rallerex.vyprvpn.app.ui.MainActivity
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.rallerex.vyprvpn.repository.utils.sleep
import connectionlog.ConnectionLogEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.internal.b_2
import kotlinx.coroutines.v_2
import logging.AppLogger
import net.grandcentrix.tray.core.ItemNotFoundException
import netutil.NetworkUtils
import network.TrustedNetworkMatcher
import port.PortRandomizer
import resource.Resource
import status.TimedEvent
import vpnconfig.ConnectionConfig
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

class StateMachine(
  val globalStateManager: GlobalStateManager,
  val vyprPreferences: VyprPreferences,
  val accountManager: AccountManager,
  val serversRepository: ServersRepository,
  val trustedNetworkMatcher: TrustedNetworkMatcher,
  val asyncContext: v_2) {
  var skipNextEvent = false
  var lastConnectionCause: ConnectionCause? = null
  val connectionTimer: b_2 = b_2

  fun clearMtuTestState() {
    // Only acts while a test is flagged as running. The ERROR value tells observers of the result
    // that the test ended.
    if (vyprPreferences.getBoolean("mtu_running", false)) {
      vyprPreferences.putBoolean("mtu_running", false)
      vyprPreferences.putString("mtu_results", "")
      globalStateManager.mtuTestResult.postValue(Resource<String>(Status.ERROR, null, ""))
    }
  }

    // Retries a connection that failed shortly after it started on a random port of the same protocol
    fun tryRandomPortReconnect(): Boolean {
        // No retry while troubleshooting or offline. Each branch below returns false so the caller
        // runs its usual failure path.
        if (!globalStateManager.isTroubleshooting() && NetworkConnectivity.isOnline) {
            if (globalStateManager.connectionStatus.value.processStep == ConnectionProcessStep.CONFIGURING) {
                return false
            } else if (!vyprPreferences.isPortLocked(vyprPreferences.getPortSetting())) {
                val f3 = VpnApplication.getInstance().businessLogic.businessLogicVpn
                // Only failures within 60 000 ms of connectStartTime get a random-port retry. For
                // example, a start 45 s ago is retried, and one 61 s ago falls through to normal
                // failure handling.
                if (Date().time - f3.connectStartTime > 60000L) {
                    return false
                }else {
                    AppLogger.debug("PortRundomizer is working from StateMachine")
                    val vpn = VpnApplication.getInstance().businessLogic.businessLogicVpn
                    vpn.pendingConnection = null
                    vpn.disconnect()
                    vpn.isConnecting = false
                    val prefs = vpn.vyprPreferences
                    // The protocol type defaults to 2 when unset. The same read decides below
                    // which auto-port key stores the chosen port.
                    val portRange = prefs.getPortRange(prefs.getInt(2, "protocol_type"))
                    val port = PortRandomizer.randomPort(portRange)
                    AppLogger.debug("Reconnect to Random VPN, new port is %s", port)
                    val server = vpn.targetServer
                    if (server != null) {
                        val hostName = server.hostName.replace("vpn.vendor-legacy", "vendor-current")
                        if (hostName.isNotEmpty()) {
                            val builder = ConnectionConfig.Builder()
                            val config = builder.config
                            config.serverAddress = server.address
                            config.port = port
                            config.hostname = hostName
                            // A missing "email" item leaves the username empty instead of
                            // throwing.
                            var email = ""
                            try {
                                email = prefs.getString("email")
                            } catch (e: ItemNotFoundException) {
                            }
                            config.username = email
                            config.connectionSetting = prefs.getConnectionSetting(false)
                            val context = vpn.context
                            val activity = PendingIntent.getActivity(
                                context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
                            config.configureIntent = activity
                            config.blockMaliciousSites = VpnApplication.getInstance().vyprPreferences.isBlockMaliciousSitesOn()
                            val configuration = context.resources.configuration
                            // Televisions and landscape devices without touch get their own device type
                            config.deviceType = if (configuration.uiMode == Configuration.UI_MODE_TYPE_TELEVISION
                                || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                                && configuration.touchscreen == Configuration.TOUCHSCREEN_NOTOUCH) "aaf" else "aae"
                            vpn.applyConnectionSettings(builder)
                            // The random port is saved under the key for the active protocol, so a
                            // later connect with that protocol can reuse it.
                            if (prefs.getInt(2, "protocol_type") == 1) {
                                prefs.setInt(VyprPreferences.PreferenceKey.ProtocolChameleonAutoPort, port)
                            } else {
                                prefs.setInt(VyprPreferences.PreferenceKey.ProtocolOpenvpn256AutoPort, port)
                            }
                            vpn.vpnConnection.start(builder.build())
                        } else {
                            AppLogger.debug("target server hostname was empty when reconnecting VPN")
                        }
                    } else {
                        AppLogger.debug("target server was null when reconnecting VPN")
                    }
                    // True is returned once the old connection has been torn down, whether or not
                    // a new one was started. Callers return at once on true and skip their own
                    // failure handling.
                    return true
                }
            } else {
                return false
            }
        } else {
            return false
        }
    }

    fun scheduleAutoReconnect(event: AutoconnectEvent) {
        var shouldCommitConnection = false
        // The delay is doubled before it is used, so starting from 1000 ms the scheduled delays
        // are 2000, 4000, 8000, 16000 and 32000 ms. On the sixth call backoffAttempts is 5, so the
        // delay is set back to 1000 and nothing is scheduled.
        backoffDelayMs *= 2
        // backoffAttempts is not cleared in this branch. Once it reaches 5, every later call lands
        // here and only sets DISCONNECTED, until resetBackoff runs.
        if (backoffDelayMs > 300000L || backoffAttempts >= 5) {
            backoffDelayMs = 1000L
        } else {
            shouldCommitConnection = true
        }
        val status = ConnectionState.DISCONNECTED
        val connectionSubState = ConnectionSubState.NONE
        if (shouldCommitConnection) {
            autoconnectScheduled.set(true)
            AppLogger.debug("Task Scheduled to run in " + backoffDelayMs + " ms")
            val alarmManager = VpnApplication.getInstance()
                .businessLogic.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = NotificationActionService.createAutoconnectIntent(
                VpnApplication.getInstance().businessLogic.context, event)
            val connectIntent = PendingIntent.getService(
                VpnApplication.getInstance().businessLogic.context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            val powerManager = VpnApplication.getInstance().businessLogic.context.getSystemService(Context.POWER_SERVICE) as PowerManager
            backoffAttempts++
            if (powerManager
                    .isIgnoringBatteryOptimizations(VpnApplication.getInstance().businessLogic.context.packageName)) {
                // Exact alarms that also fire in idle are used only when the app is exempt from
                // battery optimisation. Otherwise set() is used, and the system may defer it. Both
                // use elapsed time and wake the device.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + backoffDelayMs, connectIntent)
            } else {
                alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + backoffDelayMs, connectIntent)
            }
            // The state is DISCONNECTED in both branches. Only the second argument differs,
            // depending on whether a retry was scheduled.
            globalStateManager.setState(status, false, connectionSubState)
        } else {
            globalStateManager.setState(status, true, connectionSubState)
        }
    }

    fun handleContentBlockingPermission(fromWizard: Boolean) {
        val state = globalStateManager
        // Content blocking may start only from a disconnected state or its own pending state.
        if (state.connectionStatus.value.connectionState == ConnectionState.DISCONNECTED ||
            state.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING_CB) {
            state.setState(ConnectionState.PERMISSION_PENDING_CB, false, ConnectionSubState.NONE)
            skipNextEvent = true
            if (VpnApplication.getInstance().businessLogic.businessLogicVpn.getBusinessLogicVpnInstance()) {
                dispatchStateEvent(StateEvent.MANUAL_PERMISSION_GRANTED, false, null)
            } else {
                VpnApplication.getInstance().businessLogic.vpnController.requestVpnPermission(fromWizard)
            }
        }
    }

    fun handleConnectionLost(bundle: Bundle?, message: DebugMessage?) {
        vyprPreferences.setString(VyprPreferences.PreferenceKey.LastConnectionEndReason, "CONNECTION_LOST")
        VpnApplication.getInstance().businessLogic.refreshWanIp()
        val reason: String?
        val daemonMsg: String? = if (bundle != null && !bundle.isEmpty) {
            reason = bundle.getString("VpnDisconnectReason")
            bundle.getString("VpnDaemonMessage")
        } else {
            reason = "Unknown reason"
            null // Ensure daemonMsg is initialized
        }
        val state = globalStateManager
        val connectionPair = state.connectionStatus.value
        // A missing bundle or key means the local VPN is deactivated.
        val deactivateLocalVpn = bundle?.getBoolean("DeactivateLocalVpn", true) ?: true

        clearMtuTestState()
        AppLogger.debug("NullServerInvestigation: connectionstate: %s", connectionPair.connectionState)

        val status = ConnectionState.DISCONNECTED
        val connectionSubState = ConnectionSubState.NONE

        // Connecting states retry or report a failure. Connected states may schedule a reconnect.
        // Local-VPN states only tear down. Anything else just clears the process step.
        when (connectionPair.connectionState) {
            ConnectionState.MANUAL_CONNECTING -> {
                // With no bundle, the random-port retry is tried. With a bundle that lacks
                // "Reconnect", Bundle.getBoolean returns false and the retry is skipped.
                if ((bundle?.getBoolean("Reconnect") ?: true) && tryRandomPortReconnect()) return
                if (state.isTroubleshooting()) {
                    manualTroubleshootStartAsync(message, reason.orEmpty(), daemonMsg)
                } else {
                    VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
                    VpnApplication.getInstance().businessLogic.connectionLogger.logConnectionEnd(reason, daemonMsg, 0L)
                    reportConnectionFailure(message)
                    state.setState(status, true, connectionSubState)
                    reactivateSecurityFeatures()
                    VpnApplication.getInstance().businessLogic.vpnController.troubleshooter?.finish()
                    state.setTroubleshootState(TroubleshootState.ASK_USER)
                }
            }

            ConnectionState.RECONNECT_CONNECTING -> {
                if (tryRandomPortReconnect()) return
                VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
                VpnApplication.getInstance().businessLogic.connectionLogger.logConnectionEnd(reason, daemonMsg, 0L)
                AppLogger.tag("SERLOG")
                    .debug("Sending connection started event from StateMachine.handleConnectionLost.RECONNECT_CONNECTING")
                reportConnectionFailure(message)
                scheduleAutoReconnect(AutoconnectEvent.BACKOFF_RECONNECT_EVENT)
                reactivateSecurityFeatures()
            }

            ConnectionState.TRIGGER_CONNECTING -> {
                if (tryRandomPortReconnect()) return
                VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
                VpnApplication.getInstance().businessLogic.connectionLogger.logConnectionEnd(reason, daemonMsg, 0L)
                AppLogger.tag("SERLOG")
                    .debug("Sending connection started event from StateMachine.handleConnectionLost.TRIGGER_CONNECTING")
                reportConnectionFailure(message)
                scheduleAutoReconnect(AutoconnectEvent.BACKOFF_TRIGGER_EVENT)
                reactivateSecurityFeatures()
            }

            ConnectionState.CONNECTED,
            ConnectionState.TRIGGER_CONNECTED -> {
                val currentTime = SystemClock.elapsedRealtime()
                // connectionTimer.x is assigned SystemClock.elapsedRealtime() when
                // CONNECTION_SUCCESSFUL is handled. This is whole seconds since then, for example
                // 125 400 ms giving 125.
                val elapsedSec = (currentTime - connectionTimer.x) / 1000
                VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()

                val lastConnectedNetwork = try {
                    vyprPreferences.getString("current_network_connected")
                } catch (e: ItemNotFoundException) {
                    ""
                }
                val currentNetwork = NetworkUtils.getCurrentNetworkName(
                    VpnApplication.getInstance().businessLogic.context
                ).ifEmpty { "null" }

                if (lastConnectedNetwork == currentNetwork) {
                    VpnApplication.getInstance().businessLogic.businessLogicVpn.trackDisconnect("Unknown Error", daemonMsg)
                } else {
                    VpnApplication.getInstance().businessLogic.businessLogicVpn.trackDisconnect("Device Changed Network", daemonMsg)
                }

                when {
                    !VpnApplication.getInstance().businessLogic.businessLogicVpn.getBusinessLogicVpnInstance() -> resetBackoff()

                    // Auto-reconnect applies only to CONNECTED. A lost TRIGGER_CONNECTED session
                    // falls to the Wi-Fi trust check below.
                    VpnApplication.getInstance().vyprPreferences.isAutoReconnectOn()
                        && connectionPair.connectionState == ConnectionState.CONNECTED -> {
                        AppLogger.info("reconnecting by auto reconnect")
                        scheduleAutoReconnect(AutoconnectEvent.RECONNECT_CONNECT)
                    }

                    else -> {
                        var shouldReconnect = false
                        try {
                            val cm = VpnApplication.getInstance()
                                .businessLogic.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            val netInfo = cm.activeNetworkInfo
                            if (netInfo != null
                                && netInfo.type == ConnectivityManager.TYPE_WIFI
                                && netInfo.isConnected
                                && VpnApplication.getInstance().vyprPreferences.isWifiProtectionOn()) {

                                val trustedHashed = NetworkTestService.ssidToName(netInfo.extraInfo)
                                // Reconnect only on a connected Wi-Fi network, with Wi-Fi
                                // protection on, whose trust level is 0.
                                shouldReconnect = (trustedNetworkMatcher.getTrustLevel(trustedHashed) == 0)
                            }
                        } catch (e: RuntimeException) {
                            AppLogger.error(e)
                        }
                        if (shouldReconnect) {
                            scheduleAutoReconnect(AutoconnectEvent.BACKOFF_TRIGGER_EVENT)
                        } else {
                            state.setState(status, true, connectionSubState)
                        }
                    }
                }

                // The session end is logged after the reconnect decision, with the elapsed seconds
                // measured before disconnect() was called.
                VpnApplication.getInstance().businessLogic.connectionLogger.logConnectionEnd(reason, daemonMsg, elapsedSec)
                reactivateSecurityFeatures()
            }

            ConnectionState.KS_ACTIVE,
            ConnectionState.PERMISSION_PENDING_KS -> {
                if (deactivateLocalVpn) {
                    dispatchStateEvent(StateEvent.KILL_SWITCH_DEACTIVATE, true, message)
                }
            }

            ConnectionState.CB_ACTIVE,
            ConnectionState.PERMISSION_PENDING_CB -> {
                if (deactivateLocalVpn) {
                    dispatchStateEvent(StateEvent.CB_DEACTIVATE, true, message)
                }
            }

            else -> {
                state.setProcessStep(ConnectionProcessStep.NONE, false, false)
            }
        }
    }

    fun handleKillSwitchActivated(deactivateLocalVpn: Boolean) {
        val state = globalStateManager
        // The kill switch may start only from content blocking, a disconnected state or its own
        // pending state. skipNextEvent is set before handing off so the resulting event is
        // flagged.
        if (state.connectionStatus.value.connectionState == ConnectionState.CB_ACTIVE ||
            state.connectionStatus.value.connectionState == ConnectionState.DISCONNECTED ||
            state.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING_KS) {
            skipNextEvent = true
            VpnApplication.getInstance().businessLogic.businessLogicVpn
                .handleKillSwitchActivated(state, deactivateLocalVpn, this)
        }
    }

    fun reactivateSecurityFeatures() {
        // At most one local feature is restarted, and the kill switch wins when both are on.
        if (VpnApplication.getInstance().vyprPreferences.isKillSwitchOn()) {
            sendStateEvent(StateEvent.KILL_SWITCH_ACTIVATE, null)
        } else if (VpnApplication.getInstance().vyprPreferences.isBlockMaliciousSitesOn()) {
            sendStateEvent(StateEvent.CB_ACTIVATE, null)
        }
    }

    fun sendTroubleshootingEvent(connectionSuccessful: Boolean) {
        sendTroubleshootingMixpanelEvent(
            vyprPreferences,
            serversRepository,
            connectionSuccessful)
    }

    fun startConnecting() {
        GlobalScope.launch(Dispatchers.Default + asyncContext) {
            // The status is updated before connectVpn runs, on the Default dispatcher combined
            // with asyncContext.
            VpnApplication.getInstance().businessLogic.businessLogicVpn.updateStatus(2)
            connectVpn(VpnApplication.getInstance().businessLogic, vyprPreferences, serversRepository)
        }
    }

    private fun manualTroubleshootStartAsync(message: DebugMessage?, reason: String, daemonMessage: String?) {
        GlobalScope.launch(Dispatchers.Default + asyncContext) {
            val troubleshooter = VpnApplication.getInstance().businessLogic.vpnController.troubleshooter
            if (troubleshooter != null && troubleshooter.taskQueue.size != 0) {
                synchronized(troubleshooter) {
                    AppLogger.tag("Troubleshooting -- ")
                        .debug("${troubleshooter.currentProtocol} lastTaskFail  ${troubleshooter.taskQueue.size}")
                    // The queue size is re-checked under the lock, since the outer test ran
                    // without it.
                    if (troubleshooter.taskQueue.size > 0) {
                        troubleshooter.currentProtocol = troubleshooter.taskQueue.poll()
                    } else {
                        troubleshooter.currentProtocol = null
                        AppLogger.tag("Troubleshooting -- ").debug("finish troubleshooting")
                    }
                }
                VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
                troubleshooter.startNextTask()
                // Waits 2 s between the disconnect and the next protocol's connect.
                sleep(2000L)
                val server = serversRepository.getSelectedServer()
                val vpn = VpnApplication.getInstance().businessLogic.businessLogicVpn
                // A selected server is required; a null here throws inside the coroutine. A null
                // protocol falls back to 2.
                vpn.connect(server!!, troubleshooter.currentProtocol ?: 2)
            } else {
                // Reached when there is no troubleshooter or the queue is empty. The run is
                // stopped and reported as failed.
                troubleshooter?.stop()
                VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
                VpnApplication.getInstance().businessLogic.connectionLogger.logConnectionEnd(reason, daemonMessage, 0L)
                sendTroubleshootingEvent(false)
                reportConnectionFailure(message)
                globalStateManager.setState(ConnectionState.DISCONNECTED, true, ConnectionSubState.NONE)
                reactivateSecurityFeatures()
            }
        }
    }

    private fun startKillSwitchBlocking() {
        GlobalScope.launch {
            val logic = VpnApplication.getInstance().businessLogic
            logic.businessLogicVpn.startLocalVpn(vyprPreferences.isKillSwitchOn())
            globalStateManager.setState(ConnectionState.KS_ACTIVE, true, ConnectionSubState.NONE)
        }
    }

    fun updateStateForEvent(
        e: StateEvent,
        h: ConnectionCause?,
        bundle: Bundle?,
        z: Boolean,
        message: DebugMessage?
    ) {
        // A null cause keeps the previous one. dispatchStateEvent always passes null, so only
        // postStateEvent changes it.
        h?.let {
            lastConnectionCause = it
        }
        // While logged out, only the two deactivation events get through, so kill switch and
        // content blocking can still be turned off.
        if (!accountManager.isLoggedIn() &&
            e != StateEvent.CB_DEACTIVATE &&
            e != StateEvent.KILL_SWITCH_DEACTIVATE
        ) {
            return
        }

        AppLogger.debug("Received state: %s", e.toString())

        // Connect events for a connect-blocked account post a timed notice and stop here, before
        // any state change.
        val wasLaunchedFromAssist = (e == StateEvent.TRIGGER_EVENT
            || e == StateEvent.RECONNECT_EVENT || e == StateEvent.USER_CONNECT_BUTTON_HIT)
            .let { it && AccountStateUtils.isConnectBlocked(vyprPreferences.getAccountState()) }

        if (wasLaunchedFromAssist) {
            globalStateManager.blockedConnectionEvent.postValue(
                TimedEvent(true, SystemClock.elapsedRealtime()))
            return
        }

        when (e) {
            StateEvent.TRIGGER_EVENT -> {
                // Without VPN permission a trigger is ignored rather than prompting the user.
                if (isVpnPermissionGranted) {
                    globalStateManager.setState(
                        ConnectionState.PERMISSION_PENDING,
                        true,
                        ConnectionSubState.NONE
                    )

                    // A backoff alarm already owns this reconnect, so the trigger is handled as a
                    // RECONNECT_EVENT instead of starting a separate trigger connection.
                    if (autoconnectScheduled.get()) {
                        dispatchStateEvent(StateEvent.RECONNECT_EVENT, true, null)
                        return
                    }

                    if (!VpnApplication.getInstance().businessLogic.businessLogicVpn.getBusinessLogicVpnInstance()) {
                        VpnApplication.getInstance().businessLogic.vpnController.requestVpnPermission(false)
                        return
                    }

                    dispatchStateEvent(StateEvent.TRIGGER_PERMISSION_GRANTED, true, null)


                }
                return
            }
            StateEvent.RECONNECT_EVENT -> {
                val permissionGranted = isVpnPermissionGranted
                if (permissionGranted
                    && !NetworkConnectivity.isNetworkAvailable(
                        VpnApplication.getInstance().businessLogic.context)) {
                    // When there is permission but no network, the reconnect is paused and the
                    // backoff cleared instead of connecting.
                    vyprPreferences.putBoolean("auto_reconnect_paused", true)
                    resetBackoff()
                    globalStateManager.setProcessStep(null, false, true)
                    return
                }
                if (isVpnPermissionGranted) {
                    vyprPreferences.putBoolean("auto_reconnect_paused", false)
                    vyprPreferences.putBoolean("auto_connect_paused", false)

                    globalStateManager.setState(
                        ConnectionState.PERMISSION_PENDING,
                        true,
                        ConnectionSubState.NONE
                    )

                    if (!VpnApplication.getInstance().businessLogic.businessLogicVpn.getBusinessLogicVpnInstance()) {
                        VpnApplication.getInstance().businessLogic.vpnController.requestVpnPermission(false)
                        return
                    }

                    dispatchStateEvent(StateEvent.RECONNECT_PERMISSION_GRANTED, true, message)

                }
                return
            }
            StateEvent.USER_CONNECT_BUTTON_HIT -> {
                val permissionGranted = isVpnPermissionGranted
                val state = globalStateManager
                if (permissionGranted
                    && !NetworkConnectivity.isNetworkAvailable(
                        VpnApplication.getInstance().businessLogic.context)) {
                    vyprPreferences.putBoolean("auto_connect_paused", true)
                    resetBackoff()
                    // The no-network case ends the troubleshooting run through the failure path
                    // with its own message. That message shadows the parameter.
                    if (state.isTroubleshooting()) {
                        VpnApplication.getInstance().businessLogic.vpnController.troubleshooter?.stop()
                        val message = DebugMessage(
                            DebugMessage.Message.INCORRECT_CONNECTION_START_STATE,
                            "no internet for troubleshooting",
                            null,
                            null,
                            null)
                        manualTroubleshootStartAsync(
                            message,
                            lastConnectionCause.toString(),
                            null)
                    }
                    return
                }
                // Connecting also goes ahead when the state is already PERMISSION_PENDING, even if
                // permission is not yet reported as granted.
                if (isVpnPermissionGranted || state.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING) {
                    vyprPreferences.putBoolean("auto_reconnect_paused", false)
                    vyprPreferences.putBoolean("auto_connect_paused", false)

                    globalStateManager.setState(
                        ConnectionState.PERMISSION_PENDING,
                        true,
                        ConnectionSubState.NONE)
                    resetBackoff()
                    if (!VpnApplication.getInstance().businessLogic.businessLogicVpn.getBusinessLogicVpnInstance()) {
                        AppLogger.debug("CONSTATE: requesting permission")
                        VpnApplication.getInstance().businessLogic.vpnController.requestVpnPermission(false)
                        return
                    }

                    AppLogger.debug("CONSTATE: permission granted")
                    dispatchStateEvent(StateEvent.MANUAL_PERMISSION_GRANTED, true, null)
                }
                return
            }
            StateEvent.PERMISSION_DENIED -> {
                // A denial while a kill switch or content-blocking start was pending turns both
                // toggles off, so they are not requested again.
                if (globalStateManager.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING_KS) {
                    VpnApplication.getInstance().vyprPreferences.setBoolean(VyprPreferences.PreferenceKey.KillSwitchTurnedOn, false)
                    VpnApplication.getInstance().vyprPreferences.setBoolean(VyprPreferences.PreferenceKey.BlockMaliciousSitesTurnedOn, false)
                } else if (globalStateManager.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING_CB) {
                    VpnApplication.getInstance().vyprPreferences.setBoolean(VyprPreferences.PreferenceKey.KillSwitchTurnedOn, false)
                    VpnApplication.getInstance().vyprPreferences.setBoolean(VyprPreferences.PreferenceKey.BlockMaliciousSitesTurnedOn, false)
                }
                globalStateManager.setState(
                    ConnectionState.DISCONNECTED,
                    true,
                    ConnectionSubState.NONE
                )
                return
            }
            StateEvent.MANUAL_PERMISSION_GRANTED -> {
                val connectionState = globalStateManager.connectionStatus.value.connectionState

                AppLogger.debug("CONSTATE: Handling permission granted, connectionState is $connectionState")

                // KS_ACTIVE is allowed here, so a manual connect can replace an active kill
                // switch. The PERMISSION_PENDING_KS and PERMISSION_PENDING_CB states instead start
                // the matching local VPN.
                if (connectionState == ConnectionState.PERMISSION_PENDING
                    || connectionState == ConnectionState.DISCONNECTED || connectionState == ConnectionState.KS_ACTIVE) {
                    AppLogger.debug("CONSTATE: switching to MANUAL_CONNECTING")
                    // z is passed through from the caller, unlike the trigger and reconnect paths,
                    // which always pass true.
                    globalStateManager.setState(ConnectionState.MANUAL_CONNECTING, z, ConnectionSubState.NONE)
                    if (connectionTimer.w) {
                        connectionTimer.w = false
                    }
                    startConnecting()
                } else if (connectionState == ConnectionState.PERMISSION_PENDING_KS) {
                    startKillSwitchBlocking()
                } else if (connectionState == ConnectionState.PERMISSION_PENDING_CB) {
                    startContentBlocking(VpnApplication.getInstance().businessLogic, globalStateManager)
                }
                return
            }
            StateEvent.TRIGGER_PERMISSION_GRANTED -> {
                if (globalStateManager.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING) {
                    globalStateManager.setState(ConnectionState.TRIGGER_CONNECTING, true, ConnectionSubState.NONE)
                    startConnecting()
                }
                return
            }
            StateEvent.RECONNECT_PERMISSION_GRANTED -> {
                val connectionPair = globalStateManager.connectionStatus.value
                if (connectionPair.connectionState == ConnectionState.PERMISSION_PENDING
                    || connectionPair.connectionState == ConnectionState.DISCONNECTED) {
                    globalStateManager.setState(
                        ConnectionState.RECONNECT_CONNECTING, true, ConnectionSubState.NONE)
                    startConnecting()
                }
                return
            }
            StateEvent.CONNECTION_LOST -> {
                handleConnectionLost(bundle, message)
                return
            }
            StateEvent.DISCONNECT_BUTTON_HIT -> {
                handleDisconnect(
                    this,
                    false,
                    bundle
                )
                return
            }
            StateEvent.CONNECTION_FAILED_AUTH -> {
                if (globalStateManager.isTroubleshooting()) {
                    handleConnectionLost(bundle, message)
                    return
                }
                VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
                handleConnectionFailedAuth(accountManager, vyprPreferences, globalStateManager, this)
                return
            }
            StateEvent.CONNECTION_SUCCESSFUL -> {
                if (globalStateManager.isTroubleshooting()) {
                    val troubleshooter = VpnApplication.getInstance().businessLogic.vpnController.troubleshooter
                    if (troubleshooter != null) {
                        synchronized(troubleshooter) {
                            val protocol: Int? = troubleshooter.currentProtocol
                            if (protocol != null) {
                                VpnApplication.getInstance().vyprPreferences.putInt(protocol, "troubleshoot_last_protocol")
                                VpnApplication.getInstance().vyprPreferences.setInt(VyprPreferences.PreferenceKey.Protocol, protocol)
                            }
                            troubleshooter.finish()
                            AppLogger.tag("Troubleshooting -- ").debug("${troubleshooter.currentProtocol} taskSuccess")
                            VpnApplication.getInstance().globalStateManager.setTroubleshootState(TroubleshootState.SUCCESS)
                        }
                    }
                    sendTroubleshootingEvent(true)
                }
                globalStateManager.setProcessStep(ConnectionProcessStep.CONFIGURING, true, false)
                globalStateManager.isConnectionTest = false
                connectionTimer.D = System.currentTimeMillis()
                connectionTimer.x = SystemClock.elapsedRealtime()
                VpnApplication.getInstance().businessLogic.asyncLogConnected(true)
                val currentNetwork = NetworkUtils.getCurrentNetworkName(VpnApplication.getInstance().businessLogic.context)
                vyprPreferences.putString("current_network_connected", currentNetwork.ifEmpty { "null" })
                val receivedKey = VyprPreferences.PreferenceKey.TotalBytesReceivedBeforeConnect
                var bytesReceived = vyprPreferences.getLong(receivedKey)
                val sentKey = VyprPreferences.PreferenceKey.TotalBytesSentBeforeConnect
                var bytesSent = vyprPreferences.getLong(sentKey)
                // A baseline is captured only when both stored totals are 0, which
                // FINISHED_DISCONNECTING restores. A reconnect within the same session keeps the
                // first baseline.
                if (bytesReceived == 0L && bytesSent == 0L) {
                    bytesReceived = TrafficStats.getTotalRxBytes()
                    // TrafficStats returns -1 when the device cannot report totals. That is stored
                    // as 0, so the next success tries again.
                    if (bytesReceived == -1L) {
                        AppLogger.debug("Device does not support traffic stat monitoring.")
                        bytesReceived = 0L
                    }
                    val totalTxBytes = TrafficStats.getTotalTxBytes()
                    bytesSent = if (totalTxBytes == -1L) {
                        AppLogger.debug("Device does not support traffic stat monitoring.")
                        0L
                    } else {
                        totalTxBytes
                    }
                }
                vyprPreferences.setLong(receivedKey, bytesReceived)
                vyprPreferences.setLong(sentKey, bytesSent)
                return
            }
            StateEvent.FINISHED_DISCONNECTING -> {
                // Teardown runs only if a disconnect was in progress. Otherwise just the process
                // step is reset.
                if (globalStateManager.connectionStatus.value.connectionState == ConnectionState.DISCONNECTING) {
                    AppLogger.debug("NullSiteInvestigation: calling connection info call from handleFinishDisconnecting")
                    VpnApplication.getInstance().businessLogic.fetchConnectionInfo(false)
                    globalStateManager.setState(ConnectionState.DISCONNECTED, true, ConnectionSubState.NONE)
                    clearMtuTestState()
                    vyprPreferences.remove("connected_server_country_code")
                    resetBackoff()
                    // Security features are not re-enabled after a connection test. The kill
                    // switch takes precedence over content blocking.
                    if (!globalStateManager.isConnectionTest && vyprPreferences.isKillSwitchOn()) {
                        sendStateEvent(StateEvent.KILL_SWITCH_ACTIVATE, null)
                    } else if (!globalStateManager.isConnectionTest && vyprPreferences.isBlockMaliciousSitesOn()) {
                        sendStateEvent(StateEvent.CB_ACTIVATE, null)
                    }
                    if (globalStateManager.isTroubleshooting()) {
                        VpnApplication.getInstance().businessLogic.vpnController.troubleshooter?.onDisconnected()
                    }
                    // Zeroing both totals lets the next CONNECTION_SUCCESSFUL capture a fresh
                    // baseline.
                    vyprPreferences.setLong(VyprPreferences.PreferenceKey.TotalBytesReceivedBeforeConnect, 0L)
                    vyprPreferences.setLong(VyprPreferences.PreferenceKey.TotalBytesSentBeforeConnect, 0L)
                } else {
                    globalStateManager.setProcessStep(ConnectionProcessStep.NONE, false, false)
                }
                return
            }
            StateEvent.KILL_SWITCH_ACTIVATE -> {
                handleKillSwitchActivated(false)
                return
            }
            StateEvent.KILL_SWITCH_DEACTIVATE -> {
                val killSwitchState = globalStateManager
                if (killSwitchState.connectionStatus.value.connectionState == ConnectionState.KS_ACTIVE
                    || killSwitchState.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING_KS) {
                    VpnApplication.getInstance()
                        .businessLogic.businessLogicVpn.stopLocalVpn(true)
                    killSwitchState.setState(ConnectionState.DISCONNECTED, false, ConnectionSubState.NONE)
                }
                return
            }
            StateEvent.CB_ACTIVATE -> {
                handleContentBlockingPermission(false)
                return
            }
            StateEvent.CB_DEACTIVATE -> {
                val cbState = globalStateManager
                if (cbState.connectionStatus.value.connectionState == ConnectionState.CB_ACTIVE
                    || cbState.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING_CB) {
                    VpnApplication.getInstance()
                        .businessLogic.businessLogicVpn.stopLocalVpn(true)
                    cbState.setState(ConnectionState.DISCONNECTED, false, ConnectionSubState.NONE)
                }
                return
            }
            StateEvent.KILL_SWITCH_ACTIVATE_FROM_WIZARD -> {
                handleKillSwitchActivated(true)
                return
            }
            StateEvent.CB_ACTIVATE_FROM_WIZARD -> {
                handleContentBlockingPermission(true)
                return
            }
            StateEvent.LOCALVPN_RECONNECT -> {
                val connectionPair = globalStateManager
                if (connectionPair.connectionStatus.value.connectionState == ConnectionState.CB_ACTIVE
                    || connectionPair.connectionStatus.value.connectionState == ConnectionState.KS_ACTIVE) {
                    VpnApplication.getInstance()
                        .businessLogic.businessLogicVpn.stopLocalVpn(false)
                    connectionPair.setState(ConnectionState.DISCONNECTED, false, ConnectionSubState.NONE)
                    if (vyprPreferences.isKillSwitchOn()) {
                        sendStateEvent(StateEvent.KILL_SWITCH_ACTIVATE, null)
                    } else if (vyprPreferences.isBlockMaliciousSitesOn()) {
                        sendStateEvent(StateEvent.CB_ACTIVATE, null)
                    }
                }
                return
            }
            StateEvent.MTU_TEST_ENDED -> {
                handleDisconnect(
                    this,
                    true,
                    null
                )
                return
            }
            StateEvent.NETWORK_CONNECTION_LOST -> {
                // Ignored while the VPN connection is still active.
                if (!VpnApplication.getInstance().businessLogic.businessLogicVpn.vpnConnection.isActive()) {
                    handleConnectionLost(bundle, message)
                }
                return
            }
            StateEvent.VPN_PERMISSION_LOST -> {
                val connectionState = globalStateManager
                // Only a loss during a manual or reconnect attempt is handled. Other states ignore
                // it.
                if (connectionState.connectionStatus.value.connectionState == ConnectionState.MANUAL_CONNECTING
                    || connectionState.connectionStatus.value.connectionState == ConnectionState.RECONNECT_CONNECTING) {
                    val reason: String?
                    val daemonMsg: String?
                    if (bundle != null && !bundle.isEmpty) {
                        reason = bundle.getString("VpnDisconnectReason")
                        daemonMsg = bundle.getString("VpnDaemonMessage")
                    } else {
                        reason = "Unknown reason"
                        daemonMsg = null
                    }
                    reportConnectionFailure(DebugMessage(
                        DebugMessage.Message.INCORRECT_CONNECTION_START_STATE,
                        "Permission Lost [reason: $reason, message: $daemonMsg]",
                        "StateMachine",
                        "",
                        ""))
                    VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
                    // PERMISSION_PENDING is set before the permission request, so the connect path
                    // accepts the grant that follows.
                    connectionState.setState(ConnectionState.PERMISSION_PENDING, true, ConnectionSubState.NONE)
                    val cause = ConnectionCause.CONNECTION_LOST.toString()
                    VpnApplication.getInstance().businessLogic.connectionLogger.addEntry(
                        ConnectionLogEntry(System.currentTimeMillis(), "Connect failure", null, null, null, null,
                            cause, null, null, "application doesnt have VPN permission", null, null))
                    VpnApplication.getInstance().businessLogic.vpnController.requestVpnPermission(false)
                }
                return
            }
        }
    }

    fun sendStateEvent(event: StateEvent, message: DebugMessage?) {
        // The flag passed on is the inverse of skipNextEvent, and the flag is cleared right after.
        // Only the one event following an activation is affected.
        dispatchStateEvent(event, !skipNextEvent, message)
        skipNextEvent = false
    }

    fun dispatchStateEvent(e: StateEvent,
        z: Boolean,
        message: DebugMessage?
    ) {
        updateStateForEvent(e, null, null, z, message)
    }

    fun notifyConnectionLost(message: DebugMessage?) {
        val event = StateEvent.CONNECTION_LOST
        // Dispatched on the main thread, whatever thread reported the loss.
        GlobalScope.launch(Dispatchers.Main) {
            dispatchStateEvent(event, true, message)
        }
    }

    val isVpnPermissionGranted: Boolean
        get() = b_2.I(globalStateManager)

    fun postStateEvent(event: StateEvent, cause: ConnectionCause) {
        updateStateForEvent(event, cause, null, true, null)
    }

    /**
     * Backoff state is static, so it is shared by all instances and read by callers outside this
     * class.
     */
    companion object {
        @JvmField
        val autoconnectScheduled = AtomicBoolean()
        @JvmField
        var backoffAttempts = 0
        @JvmField
        var backoffDelayMs = 1000L

        @JvmStatic
        fun resetBackoff() {
            backoffDelayMs = 1000
            backoffAttempts = 0
            autoconnectScheduled.set(false)
        }

        @JvmStatic
        fun reportConnectionFailure(message: DebugMessage?) {
            VpnApplication.getInstance().businessLogic.businessLogicVpn
                .trackConnectionResult(MixpanelHelper.ConnectionResult.FAILED, message)
        }

        @JvmStatic
        fun handleDisconnect(
            machine: StateMachine,
            z: Boolean,
            bundle: Bundle?
        ) {
            machine.vyprPreferences.setString(VyprPreferences.PreferenceKey.LastConnectionEndReason, "MANUAL_DISCONNECT_IN_APP")
            // A null or empty bundle falls back to the last connection cause. Otherwise the
            // bundle's reason is used, which may be null.
            val disconnectReason = if (bundle == null || bundle.isEmpty) {
                machine.lastConnectionCause?.toString() ?: "Unknown reason"
            } else {
                bundle.getString("VpnDisconnectReason")
            }

            val currentConnectionState = machine.globalStateManager.connectionStatus.value.connectionState
            AppLogger.debug("handleDisconnectButtonHit -> connectionState is %s", currentConnectionState)
            // Duration is counted only for connected states. Every other state logs 0.
            val elapsedTime = if (currentConnectionState == ConnectionState.CONNECTED
                || currentConnectionState == ConnectionState.TRIGGER_CONNECTED
            ) {
                (SystemClock.elapsedRealtime() - machine.connectionTimer.x) / 1000
            } else 0L

            if (currentConnectionState == ConnectionState.MANUAL_CONNECTING) {
                machine.globalStateManager.isConnectionTest = false
            }

          when (currentConnectionState) {
              ConnectionState.CONNECTED,
              ConnectionState.TRIGGER_CONNECTED,
              ConnectionState.MANUAL_CONNECTING,
              ConnectionState.RECONNECT_CONNECTING,
              ConnectionState.TRIGGER_CONNECTING -> {
                  machine.globalStateManager.setState(ConnectionState.DISCONNECTING, true, ConnectionSubState.NONE)

                  machine.lastConnectionCause?.let {

                      val prefs = machine.vyprPreferences
                      val serverRepo = machine.serversRepository

                      logDisconnect(prefs, serverRepo, it, elapsedTime)
                  }
                  VpnApplication.getInstance().businessLogic.businessLogicVpn.disconnect()
              }

              ConnectionState.DISCONNECTED -> {
                  if (machine.globalStateManager.isTroubleshooting()) {
                      VpnApplication.getInstance().businessLogic.vpnController.troubleshooter?.onDisconnected()
                  }
              }

              else -> {
              }
          }
            // Disconnect tracking happens only for connected sessions. z marks an MTU test end
            // rather than a user action.
            if (currentConnectionState == ConnectionState.CONNECTED
                || currentConnectionState == ConnectionState.TRIGGER_CONNECTED) {
                if (z) {
                    VpnApplication.getInstance().businessLogic.businessLogicVpn.trackDisconnect("Mtu Test", "Mtu test completed")
                } else {
                    VpnApplication.getInstance().businessLogic.businessLogicVpn.trackDisconnect("User Terminated", disconnectReason)
                }
            }
        }
    }

    enum class StateEvent {
        TRIGGER_EVENT,
        RECONNECT_EVENT,
        USER_CONNECT_BUTTON_HIT,
        PERMISSION_DENIED,
        MANUAL_PERMISSION_GRANTED,
        RECONNECT_PERMISSION_GRANTED,
        TRIGGER_PERMISSION_GRANTED,
        CONNECTION_LOST,
        DISCONNECT_BUTTON_HIT,
        CONNECTION_SUCCESSFUL,
        CONNECTION_FAILED_AUTH,
        FINISHED_DISCONNECTING,
        KILL_SWITCH_ACTIVATE,
        KILL_SWITCH_ACTIVATE_FROM_WIZARD,
        KILL_SWITCH_DEACTIVATE,
        CB_ACTIVATE,
        CB_ACTIVATE_FROM_WIZARD,
        CB_DEACTIVATE,
        LOCALVPN_RECONNECT,
        MTU_TEST_ENDED,
        NETWORK_CONNECTION_LOST,
        VPN_PERMISSION_LOST
    }
}
