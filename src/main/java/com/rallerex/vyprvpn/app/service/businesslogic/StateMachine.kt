/*
 * Turns StateEvent values into ConnectionState changes on globalStateManager and into calls on
 * businessLogicVpn, covering connecting, disconnecting and the local kill-switch and
 * content-blocking VPNs. Events are handled in updateStateForEvent, which is reached through
 * dispatchStateEvent, sendStateEvent, postStateEvent or notifyConnectionLost. Handlers often
 * dispatch a follow-up event synchronously, so one call can run a chain such as TRIGGER_EVENT to
 * RECONNECT_EVENT to RECONNECT_PERMISSION_GRANTED before it returns. After a failed connection,
 * handleConnectionLost first tries tryRandomPortReconnect, then troubleshooting or backoff alarms,
 * then restores security features through reactivateSecurityFeatures. The backoff counters and the
 * autoconnectScheduled flag live in the companion object, so all instances share them and only
 * resetBackoff clears them.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import android.app.AlarmManager
import app.util.AppHelpers
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.TrafficStats
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import com.rallerex.vyprvpn.app.Hilt_VpnApplication
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger
import com.rallerex.vyprvpn.app.common.util.NetworkMonitor
import com.rallerex.vyprvpn.app.service.troubleshoot.TroubleshootManager
import com.rallerex.vyprvpn.repository.repositories.SettingsRepository
import app.events.defaults.ConnectionEvent
import app.wireguard.WifiNetworkDao
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import ports.PortPicker
import util.WifiUtils
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.AppConstants.AutoconnectEvent
import com.rallerex.vyprvpn.app.common.ConnectionCause
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.Resource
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.rallerex.vyprvpn.app.common.logging.AppLogger
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Every collaborator is a public val so that the companion's handleDisconnect, which receives the
 * machine as a parameter, can reach them. Preference reads and writes go through runBlocking, so
 * they block whichever thread delivers the event.
 */
class StateMachine(
  val application: Hilt_VpnApplication,
  val globalStateManager: GlobalStateManager,
  val vyprPreferences: VyprPreferences,
  val settingsRepository: SettingsRepository,
  val accountManager: AccountManager,
  val serversRepository: ServersRepository,
  val wifiNetworkDao: WifiNetworkDao,
  val asyncContext: CoroutineExceptionHandler,
  val appCoroutineScope: CoroutineScope,
  val connectionLogger: ConnectionLogger,
  val networkMonitor: NetworkMonitor,
  val troubleshootManager: TroubleshootManager,
  val businessLogicVpn: BusinessLogicVpn) {
  /**
   * When true, the next sendStateEvent dispatches with false instead of true and then clears the
   * flag. handleContentBlockingPermission and handleKillSwitchActivated set it, so the event sent
   * right after them is dispatched with false.
   */
  var skipNextEvent = false
  /**
   * Set from postStateEvent or from any non-null h in updateStateForEvent. Internal dispatches
   * pass null, so the value survives chained events. handleDisconnect reads it for the disconnect
   * reason and the logging.
   */
  var lastConnectionCause: ConnectionCause? = null
  /**
   * This class only ever writes false to it, when MANUAL_PERMISSION_GRANTED starts a manual
   * connect.
   */
  var connectionTimerRunning = false

  init {
    // Gives businessLogicVpn a back-reference to this machine. It runs during construction, so the
    // reference is in place before any event is handled.
    businessLogicVpn.stateMachine = this
  }

  /**
   * Ends an MTU test that is in progress: it clears the running flag and the stored results, then
   * posts an ERROR Resource with an empty message so observers of mtuTestResult see the test end.
   * It does nothing when no test is running. handleConnectionLost and FINISHED_DISCONNECTING call
   * it.
   */
  fun clearMtuTestState() {
    if (runBlocking { vyprPreferences.isMtuRunning() }) {
      runBlocking {
        vyprPreferences.setMtuRunning(false)
        vyprPreferences.setMtuResults("")
      }
      globalStateManager.mtuTestResult.postValue(Resource<String>(Status.ERROR, null, "", null))
    }
  }

    // Retries a connection that failed shortly after it started on a random port of the same protocol
    fun tryRandomPortReconnect(): Boolean {
        // A false result tells the caller to handle the failure itself. A true result means the
        // caller returns at once. The retry is skipped during troubleshooting and while offline.
        if (!globalStateManager.isTroubleshooting() && NetworkConnectivity.isOnline) {
            // CONNECTION_SUCCESSFUL sets CONFIGURING, so a loss after a successful connect is
            // never retried on a new port.
            if (globalStateManager.connectionStatus.value.processStep == ConnectionProcessStep.CONFIGURING) {
                return false
            } else if (!runBlocking { vyprPreferences.isSelectedPortManual() }) {
                // Only failures within 60000 ms of businessLogicVpn.connectionAttemptTime qualify.
                // For example, a loss 45000 ms after the attempt retries, and one 70000 ms after
                // it returns false.
                if (Date().time - businessLogicVpn.connectionAttemptTime > 60000L) {
                    return false
                }else {
                    AppLogger.debug("PortRundomizer is working from StateMachine")
                    val vpn = businessLogicVpn
                    // The running service is stopped before the new port is stored and the new
                    // connect is launched.
                    vpn.stopVpnService(false)
                    val prefs = vpn.vyprPreferences
                    val protocol = runBlocking { prefs.getCurrentProtocol() }
                    // The port comes from the UDP range for the current protocol, so the retry
                    // keeps the protocol and changes only the port.
                    val portRange = settingsRepository.getUdpPortRange(protocol)
                    val port = PortPicker.selectPort(portRange)
                    AppLogger.debug("Reconnect to Random VPN, new port is %s", port)
                    val server = vpn.selectedServer
                    if (server != null) {
                        // Inside one coroutine, the port is first saved as the auto port for the
                        // protocol and then the OpenVPN connect is issued.
                        appCoroutineScope.launch(asyncContext) {
                            prefs.setAutoPort(protocol, port)
                            vpn.connectToOpenVpn(server, protocol)
                        }
                    } else {
                        AppLogger.debug("target server was null when reconnecting VPN")
                    }
                    return true
                }
            } else {
                return false
            }
        } else {
            return false
        }
    }

    /**
     * backoffDelayMs is doubled before it is checked, so the first alarm fires 2000 ms out. With
     * the defaults the waits are 2000, 4000, 8000, 16000 and 32000 ms while backoffAttempts goes
     * from 0 to 5. On the sixth call backoffAttempts is 5, so the delay resets to 1000, nothing is
     * scheduled and the state goes straight to DISCONNECTED. Later calls keep taking that branch
     * until resetBackoff sets backoffAttempts back to 0.
     */
    fun scheduleAutoReconnect(event: AutoconnectEvent) {
        var shouldCommitConnection = false
        backoffDelayMs *= 2
        if (backoffDelayMs > 300000L || backoffAttempts >= 5) {
            backoffDelayMs = 1000L
        } else {
            shouldCommitConnection = true
        }
        val status = ConnectionState.DISCONNECTED
        val connectionSubState = ConnectionSubState.NONE
        if (shouldCommitConnection) {
            // autoconnectScheduled stays set until resetBackoff. While it is set, TRIGGER_EVENT is
            // rerouted to RECONNECT_EVENT.
            autoconnectScheduled.set(true)
            AppLogger.debug("Task Scheduled to run in " + backoffDelayMs + " ms")
            val alarmManager = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // When the alarm fires it starts NotificationActionService with an intent built from
            // event, so the reconnect arrives back into the app from outside this class.
            val intent = NotificationActionService.createAutoconnectIntent(
                application, event)
            // The PendingIntent uses request code 0 and FLAG_IMMUTABLE. Setting an alarm with a
            // PendingIntent that matches an earlier one replaces that earlier alarm instead of
            // adding a second one.
            val connectIntent = PendingIntent.getService(
                application, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            val powerManager = application.getSystemService(Context.POWER_SERVICE) as PowerManager
            // The attempt is counted when the alarm is scheduled, not when it fires.
            backoffAttempts++
            if (powerManager
                    .isIgnoringBatteryOptimizations(application.packageName)) {
                // An exact, idle-allowed alarm is used only when the app is exempt from battery
                // optimizations. Otherwise set() lets the system defer delivery, so the real wait
                // can be longer than backoffDelayMs.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + backoffDelayMs, connectIntent)
            } else {
                alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + backoffDelayMs, connectIntent)
            }
            // Both branches end in DISCONNECTED. They differ only in the second setState argument:
            // false while an alarm is pending, true when backoff has given up.
            globalStateManager.setState(status, false, connectionSubState)
        } else {
            globalStateManager.setState(status, true, connectionSubState)
        }
    }

    /**
     * Moves to PERMISSION_PENDING_CB from DISCONNECTED or PERMISSION_PENDING_CB. It then either
     * continues at once through MANUAL_PERMISSION_GRANTED, whose PERMISSION_PENDING_CB branch
     * starts content blocking, or asks for VPN permission, with the grant or denial arriving later
     * as an event. Any other state, connected or connecting included, is ignored. fromWizard is
     * only passed on to requestVpnPermission.
     */
    fun handleContentBlockingPermission(fromWizard: Boolean) {
        val state = globalStateManager
        if (state.connectionStatus.value.connectionState == ConnectionState.DISCONNECTED ||
            state.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING_CB) {
            state.setState(ConnectionState.PERMISSION_PENDING_CB, false, ConnectionSubState.NONE)
            // The flag is set before dispatching, but the dispatch below goes through
            // dispatchStateEvent rather than sendStateEvent, so the flag stays set for the next
            // sendStateEvent call.
            skipNextEvent = true
            if (businessLogicVpn.isVpnPermissionGranted) {
                dispatchStateEvent(StateEvent.MANUAL_PERMISSION_GRANTED, false, null)
            } else {
                businessLogicVpn.requestVpnPermission(fromWizard)
            }
        }
    }

    /**
     * Handles a tunnel that failed or ended, branching on the connection state at the moment of
     * loss. Manual connect attempts go to troubleshooting or end at DISCONNECTED with the ASK_USER
     * troubleshoot state. Reconnect and trigger attempts book a backoff alarm. Live sessions
     * report why they dropped and may book a reconnect. Security-only states switch their local
     * VPN off. The bundle keys read are VpnDisconnectReason, VpnDaemonMessage, DeactivateLocalVpn
     * and Reconnect.
     */
    fun handleConnectionLost(bundle: Bundle?, message: DebugMessage?) {
        // The end reason is recorded first, so it is set on every path, including the early
        // returns taken after a port retry.
        runBlocking { vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.LastConnectionEndReason, "CONNECTION_LOST") }
        businessLogicVpn.updateConnectionInfo()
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
        // Defaults to true both when bundle is null and when the key is absent.
        val deactivateLocalVpn = bundle?.getBoolean("DeactivateLocalVpn", true) ?: true

        clearMtuTestState()
        AppLogger.debug("NullServerInvestigation: connectionstate: %s", connectionPair.connectionState)

        val status = ConnectionState.DISCONNECTED
        val connectionSubState = ConnectionSubState.NONE

        when (connectionPair.connectionState) {
            ConnectionState.MANUAL_CONNECTING -> {
                // With no bundle the Reconnect flag counts as true. With a bundle that lacks the
                // key, getBoolean gives false and no port retry is tried. Because &&
                // short-circuits, tryRandomPortReconnect, which may stop the service, runs only
                // when the flag is true.
                if ((bundle?.getBoolean("Reconnect") ?: true) && tryRandomPortReconnect()) return
                if (state.isTroubleshooting()) {
                    // During troubleshooting the failure is not reported as a disconnect; instead
                    // the next queued task is tried.
                    manualTroubleshootStartAsync(message, reason.orEmpty(), daemonMsg)
                } else {
                    // The failure is logged and reported before DISCONNECTED is set. Security
                    // features are then restored, and the troubleshoot runner is reset before the
                    // troubleshoot state becomes ASK_USER.
                    appCoroutineScope.launch(asyncContext) { businessLogicVpn.disconnectFromVpn() }
                    connectionLogger.logConnectFailure(0L, reason, daemonMsg)
                    reportConnectionFailure(message)
                    state.setState(status, true, connectionSubState)
                    reactivateSecurityFeatures()
                    troubleshootManager.troubleshootRunner?.reset()
                    state.setTroubleshootState(TroubleshootState.ASK_USER)
                }
            }

            ConnectionState.RECONNECT_CONNECTING -> {
                // This is a failed automatic reconnect. Unless a port retry takes over, another
                // reconnect is booked on the backoff schedule.
                if (tryRandomPortReconnect()) return
                appCoroutineScope.launch(asyncContext) { businessLogicVpn.disconnectFromVpn() }
                connectionLogger.logConnectFailure(0L, reason, daemonMsg)
                AppLogger.tag("SERLOG")
                    .debug("Sending connection started event from StateMachine.handleConnectionLost.RECONNECT_CONNECTING")
                reportConnectionFailure(message)
                scheduleAutoReconnect(AutoconnectEvent.BACKOFF_RECONNECT_EVENT)
                reactivateSecurityFeatures()
            }

            ConnectionState.TRIGGER_CONNECTING -> {
                // This is a failed trigger connect. It is handled like a reconnect, but the alarm
                // carries BACKOFF_TRIGGER_EVENT.
                if (tryRandomPortReconnect()) return
                appCoroutineScope.launch(asyncContext) { businessLogicVpn.disconnectFromVpn() }
                connectionLogger.logConnectFailure(0L, reason, daemonMsg)
                AppLogger.tag("SERLOG")
                    .debug("Sending connection started event from StateMachine.handleConnectionLost.TRIGGER_CONNECTING")
                reportConnectionFailure(message)
                scheduleAutoReconnect(AutoconnectEvent.BACKOFF_TRIGGER_EVENT)
                reactivateSecurityFeatures()
            }

            ConnectionState.CONNECTED,
            ConnectionState.TRIGGER_CONNECTED -> {
                // Seconds the tunnel was up, measured from the elapsedRealtime stamp that
                // CONNECTION_SUCCESSFUL stored. For example, connected at 100000 ms and lost at
                // 190000 ms gives 90. With no stamp the base is 0, which gives seconds since boot.
                val currentTime = SystemClock.elapsedRealtime()
                val elapsedSec = (currentTime - (globalStateManager.lastConnectedTime ?: 0L)) / 1000
                appCoroutineScope.launch(asyncContext) { businessLogicVpn.disconnectFromVpn() }

                // CONNECTION_SUCCESSFUL stored the SSID with an empty value written as null, and
                // the current SSID is normalized the same way. So two readings with no Wi-Fi name
                // compare equal and count as the same network.
                val lastConnectedNetwork = runBlocking {
                    vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.CurrentNetworkConnected)
                } ?: ""
                val currentNetwork = WifiUtils.getSsid(WifiUtils.getWifiInfo(application)).orEmpty().ifEmpty { "null" }

                // On the same network the loss is reported as Unknown Error. A changed SSID is
                // reported as Device Changed Network.
                if (lastConnectedNetwork == currentNetwork) {
                    appCoroutineScope.launch(asyncContext) { businessLogicVpn.sendConnectionMixpanelEvent("Unknown Error", daemonMsg.orEmpty()) }
                } else {
                    appCoroutineScope.launch(asyncContext) { businessLogicVpn.sendConnectionMixpanelEvent("Device Changed Network", daemonMsg.orEmpty()) }
                }

                when {
                    // The first true case wins. Without system VPN permission the backoff is
                    // cleared and nothing is booked, whatever the other settings are.
                    !businessLogicVpn.isVpnPermissionGranted -> {
                        resetBackoff()
                        state.setState(status, true, connectionSubState)
                    }

                    // Auto-reconnect applies only to CONNECTED. A lost TRIGGER_CONNECTED session
                    // falls through to the Wi-Fi check below.
                    runBlocking { vyprPreferences.isAutoReconnectOn() }
                        && connectionPair.connectionState == ConnectionState.CONNECTED -> {
                        AppLogger.info("reconnecting by auto reconnect")
                        scheduleAutoReconnect(AutoconnectEvent.RECONNECT_CONNECT)
                    }

                    else -> {
                        // A reconnect is booked only on a connected Wi-Fi network with
                        // isPwpTurnedOn set, and only when ssidToName gives null or wifiNetworkDao
                        // has no record for the name. A network found in the DAO stays
                        // disconnected. A RuntimeException from the lookups leaves shouldReconnect
                        // false.
                        var shouldReconnect = false
                        try {
                            val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            val netInfo = cm.activeNetworkInfo
                            if (netInfo != null
                                && netInfo.type == ConnectivityManager.TYPE_WIFI
                                && netInfo.isConnected
                                && runBlocking { vyprPreferences.isPwpTurnedOn() }) {

                                // A null name from ssidToName is treated like an unknown network
                                // and leads to a reconnect.
                                val trustedHashed = NetworkConnectivity.ssidToName(netInfo.extraInfo)
                                shouldReconnect = (trustedHashed == null || runBlocking { wifiNetworkDao.findBySsid(trustedHashed) } == null)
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

                // This log runs after the reconnect decision and carries the measured uptime,
                // while failed connect attempts log 0.
                connectionLogger.logConnectFailure(elapsedSec, reason, daemonMsg)
                reactivateSecurityFeatures()
            }

            ConnectionState.KS_ACTIVE,
            ConnectionState.PERMISSION_PENDING_KS -> {
                // The local VPN is switched off through KILL_SWITCH_DEACTIVATE unless the bundle
                // sets DeactivateLocalVpn to false.
                if (deactivateLocalVpn) {
                    dispatchStateEvent(StateEvent.KILL_SWITCH_DEACTIVATE, true, message)
                }
            }

            ConnectionState.CB_ACTIVE,
            ConnectionState.PERMISSION_PENDING_CB -> {
                // Same as the kill-switch case, but through CB_DEACTIVATE.
                if (deactivateLocalVpn) {
                    dispatchStateEvent(StateEvent.CB_DEACTIVATE, true, message)
                }
            }

            else -> {
                // Any other state only clears the process step.
                state.setProcessStep(ConnectionProcessStep.NONE, false, false)
            }
        }
    }

    /**
     * Starts the kill switch only from CB_ACTIVATE, DISCONNECTED or PERMISSION_PENDING_KS, so it
     * can take over from content blocking. It is ignored in connected and connecting states. The
     * actual work happens in businessLogicVpn, and deactivateLocalVpn is passed through to it.
     */
    fun handleKillSwitchActivated(deactivateLocalVpn: Boolean) {
        val state = globalStateManager
        if (state.connectionStatus.value.connectionState == ConnectionState.CB_ACTIVE ||
            state.connectionStatus.value.connectionState == ConnectionState.DISCONNECTED ||
            state.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING_KS) {
            skipNextEvent = true
            businessLogicVpn
                .handleKillSwitchActivated(appCoroutineScope, deactivateLocalVpn)
        }
    }

    /**
     * The kill switch takes priority when both features are on, and content blocking is tried only
     * when the kill switch is off. Both events go through sendStateEvent, so a pending
     * skipNextEvent is consumed here.
     */
    fun reactivateSecurityFeatures() {
        if (runBlocking { vyprPreferences.isKillSwitchEnabled() }) {
            sendStateEvent(StateEvent.KILL_SWITCH_ACTIVATE, null)
        } else if (runBlocking { vyprPreferences.isBlockMaliciousSitesEnabled() }) {
            sendStateEvent(StateEvent.CB_ACTIVATE, null)
        }
    }

    /**
     * Reports a troubleshooting outcome in a coroutine: true from CONNECTION_SUCCESSFUL, false
     * when the task queue has run out.
     */
    fun sendTroubleshootingEvent(connectionSuccessful: Boolean) {
        appCoroutineScope.launch(asyncContext) {
            sendTroubleshootingMixpanelEvent(
                serversRepository,
                vyprPreferences,
                connectionSuccessful,
                businessLogicVpn.mixpanelManager)
        }
    }

    /**
     * Runs on GlobalScope with Dispatchers.Default, so the connect does not block the event
     * handler and is not tied to appCoroutineScope. Every caller here sets a *_CONNECTING state
     * before calling it.
     */
    fun startConnecting() {
        GlobalScope.launch(Dispatchers.Default + asyncContext) {
            businessLogicVpn.setOpenVpnMixpanelState(2)
            businessLogicVpn.connectVpn()
        }
    }

    /**
     * Moves troubleshooting on to its next task. If tasks remain, it polls one, disconnects,
     * starts the task, waits 2000 ms and reconnects to the current server with that task, or with
     * 2 when none is current. With no runner or an empty queue it fails the task and ends like an
     * ordinary manual failure at DISCONNECTED, reporting the run as unsuccessful.
     */
    private fun manualTroubleshootStartAsync(message: DebugMessage?, reason: String, daemonMessage: String?) {
        GlobalScope.launch(Dispatchers.Default + asyncContext) {
            val troubleshooter = troubleshootManager.troubleshootRunner
            if (troubleshooter != null && troubleshooter.taskQueue.size != 0) {
                synchronized(troubleshooter) {
                    AppLogger.tag("Troubleshooting -- ")
                        .debug("${troubleshooter.currentTask} lastTaskFail  ${troubleshooter.taskQueue.size}")
                    // The size is checked again inside the synchronized block. If it has dropped
                    // to 0 by then, currentTask becomes null and the fallback value is used below.
                    if (troubleshooter.taskQueue.size > 0) {
                        troubleshooter.currentTask = troubleshooter.taskQueue.poll()
                    } else {
                        troubleshooter.currentTask = null
                        AppLogger.tag("Troubleshooting -- ").debug("finish troubleshooting")
                    }
                }
                appCoroutineScope.launch(asyncContext) { businessLogicVpn.disconnectFromVpn() }
                troubleshooter.startTask()
                // The pause sits between starting the task and reconnecting. The disconnect above
                // was launched in a separate coroutine.
                delay(2000L)
                val server = serversRepository.getCurrentServer()
                val vpn = businessLogicVpn
                vpn.connectToVpnAsync(server!!, troubleshooter.currentTask ?: 2)
            } else {
                troubleshooter?.failTask()
                appCoroutineScope.launch(asyncContext) { businessLogicVpn.disconnectFromVpn() }
                connectionLogger.logConnectFailure(0L, reason, daemonMessage)
                sendTroubleshootingEvent(false)
                reportConnectionFailure(message)
                globalStateManager.setState(ConnectionState.DISCONNECTED, true, ConnectionSubState.NONE)
                reactivateSecurityFeatures()
            }
        }
    }

    private fun startKillSwitchBlocking() {
        GlobalScope.launch {
            // The kill-switch preference is read inside the coroutine. KS_ACTIVE is set only after
            // startFakeVpn returns.
            businessLogicVpn.startFakeVpn(runBlocking { vyprPreferences.isKillSwitchEnabled() })
            globalStateManager.setState(ConnectionState.KS_ACTIVE, true, ConnectionSubState.NONE)
        }
    }

    /**
     * Handles every StateEvent. A non-null h is stored as lastConnectionCause first, even when the
     * event is then dropped. A signed-out user only gets CB_DEACTIVATE and KILL_SWITCH_DEACTIVATE
     * through, so a local VPN can still be switched off. Handlers may dispatch further events
     * synchronously; those pass null for h, so the stored cause survives the chain. z is used only
     * as setState's second argument in MANUAL_PERMISSION_GRANTED.
     */
    fun updateStateForEvent(
        e: StateEvent,
        h: ConnectionCause?,
        bundle: Bundle?,
        z: Boolean,
        message: DebugMessage?
    ) {
        h?.let {
            lastConnectionCause = it
        }
        if (!accountManager.isLoggedIn() &&
            e != StateEvent.CB_DEACTIVATE &&
            e != StateEvent.KILL_SWITCH_DEACTIVATE
        ) {
            return
        }

        AppLogger.debug("Received state: %s", e.toString())

        when (e) {
            StateEvent.TRIGGER_EVENT -> {
                // This branch acts only when this class's isVpnPermissionGranted, which reads
                // AppHelpers.isDisconnectedState, is true. Otherwise the trigger is ignored.
                if (isVpnPermissionGranted) {
                    globalStateManager.setState(
                        ConnectionState.PERMISSION_PENDING,
                        true,
                        ConnectionSubState.NONE
                    )

                    // autoconnectScheduled is set only by scheduleAutoReconnect. While an alarm is
                    // pending the trigger becomes RECONNECT_EVENT, which ends in
                    // RECONNECT_CONNECTING rather than TRIGGER_CONNECTING.
                    if (autoconnectScheduled.get()) {
                        dispatchStateEvent(StateEvent.RECONNECT_EVENT, true, null)
                        return
                    }

                    // Without system VPN permission the flow waits in PERMISSION_PENDING until a
                    // grant or denial event arrives.
                    if (!businessLogicVpn.isVpnPermissionGranted) {
                        businessLogicVpn.requestVpnPermission(false)
                        return
                    }

                    dispatchStateEvent(StateEvent.TRIGGER_PERMISSION_GRANTED, true, null)


                }
                return
            }
            StateEvent.RECONNECT_EVENT -> {
                val permissionGranted = isVpnPermissionGranted
                // With no network the reconnect is not tried: auto-reconnect is marked paused, the
                // backoff is cleared and the process step is reset.
                if (permissionGranted
                    && !NetworkConnectivity.isNetworkAvailable(
                        application)) {
                    runBlocking { vyprPreferences.setAutoReconnectPaused(true) }
                    resetBackoff()
                    globalStateManager.setProcessStep(null, false, true)
                    return
                }
                // Both pause flags are cleared before the move to PERMISSION_PENDING.
                // RECONNECT_PERMISSION_GRANTED accepts that state as well as DISCONNECTED.
                if (isVpnPermissionGranted) {
                    runBlocking {
                        vyprPreferences.setAutoReconnectPaused(false)
                        vyprPreferences.setAutoConnectPaused(false)
                    }

                    globalStateManager.setState(
                        ConnectionState.PERMISSION_PENDING,
                        true,
                        ConnectionSubState.NONE
                    )

                    if (!businessLogicVpn.isVpnPermissionGranted) {
                        businessLogicVpn.requestVpnPermission(false)
                        return
                    }

                    dispatchStateEvent(StateEvent.RECONNECT_PERMISSION_GRANTED, true, message)

                }
                return
            }
            StateEvent.USER_CONNECT_BUTTON_HIT -> {
                val permissionGranted = isVpnPermissionGranted
                val state = globalStateManager
                // With no network, auto-connect is marked paused. During troubleshooting the
                // current task is also failed and the next one is started with a no-internet
                // message.
                if (permissionGranted
                    && !NetworkConnectivity.isNetworkAvailable(
                        application)) {
                    runBlocking { vyprPreferences.setAutoConnectPaused(true) }
                    resetBackoff()
                    if (state.isTroubleshooting()) {
                        troubleshootManager.troubleshootRunner?.failTask()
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
                // PERMISSION_PENDING is also accepted, so tapping again while permission is
                // outstanding requests it again.
                if (isVpnPermissionGranted || state.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING) {
                    runBlocking {
                        vyprPreferences.setAutoReconnectPaused(false)
                        vyprPreferences.setAutoConnectPaused(false)
                    }

                    globalStateManager.setState(
                        ConnectionState.PERMISSION_PENDING,
                        true,
                        ConnectionSubState.NONE)
                    // The backoff is cleared, so a manual connect drops the pending-alarm flag and
                    // the next backoff starts from the shortest wait.
                    resetBackoff()
                    if (!businessLogicVpn.isVpnPermissionGranted) {
                        AppLogger.debug("CONSTATE: requesting permission")
                        businessLogicVpn.requestVpnPermission(false)
                        return
                    }

                    AppLogger.debug("CONSTATE: permission granted")
                    dispatchStateEvent(StateEvent.MANUAL_PERMISSION_GRANTED, true, null)
                }
                return
            }
            StateEvent.PERMISSION_DENIED -> {
                // A denial while a security feature waits for permission turns off both the
                // kill-switch and the malicious-site settings. Every denial ends in DISCONNECTED.
                if (globalStateManager.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING_KS) {
                    runBlocking { vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.KillSwitchTurnedOn, false) }
                    runBlocking { vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.BlockMaliciousSitesTurnedOn, false) }
                } else if (globalStateManager.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING_CB) {
                    runBlocking { vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.KillSwitchTurnedOn, false) }
                    runBlocking { vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.BlockMaliciousSitesTurnedOn, false) }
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

                // Only these three states start a manual connect. KS_ACTIVE is included so a
                // connect can start from an active kill switch.
                if (connectionState == ConnectionState.PERMISSION_PENDING
                    || connectionState == ConnectionState.DISCONNECTED || connectionState == ConnectionState.KS_ACTIVE) {
                    AppLogger.debug("CONSTATE: switching to MANUAL_CONNECTING")
                    globalStateManager.setState(ConnectionState.MANUAL_CONNECTING, z, ConnectionSubState.NONE)
                    if (connectionTimerRunning) {
                        connectionTimerRunning = false
                    }
                    startConnecting()
                } else if (connectionState == ConnectionState.PERMISSION_PENDING_KS) {
                    startKillSwitchBlocking()
                } else if (connectionState == ConnectionState.PERMISSION_PENDING_CB) {
                    appCoroutineScope.launch(asyncContext) {
                        startContentBlocking(appCoroutineScope, businessLogicVpn, globalStateManager)
                    }
                }
                return
            }
            StateEvent.TRIGGER_PERMISSION_GRANTED -> {
                // Accepted only from PERMISSION_PENDING, which TRIGGER_EVENT sets just before
                // dispatching this event.
                if (globalStateManager.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING) {
                    globalStateManager.setState(ConnectionState.TRIGGER_CONNECTING, true, ConnectionSubState.NONE)
                    startConnecting()
                }
                return
            }
            StateEvent.RECONNECT_PERMISSION_GRANTED -> {
                val connectionPair = globalStateManager.connectionStatus.value
                // DISCONNECTED is also accepted, so a reconnect can start without passing through
                // PERMISSION_PENDING.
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
                // During troubleshooting an auth failure is handled as a lost connection, so the
                // next task runs. Otherwise the disconnect and ConnectionFailedAuthHandler are
                // launched as two separate coroutines.
                if (globalStateManager.isTroubleshooting()) {
                    handleConnectionLost(bundle, message)
                    return
                }
                appCoroutineScope.launch(asyncContext) { businessLogicVpn.disconnectFromVpn() }
                appCoroutineScope.launch(asyncContext) {
                    ConnectionFailedAuthHandler(accountManager, vyprPreferences, globalStateManager, this@StateMachine)(this)
                }
                return
            }
            StateEvent.CONNECTION_SUCCESSFUL -> {
                if (globalStateManager.isTroubleshooting()) {
                    val troubleshooter = troubleshootManager.troubleshootRunner
                    // succeedTask stores the protocol as the last one tried and the current one,
                    // and sets the SUCCESS state.
                    troubleshooter?.succeedTask()
                    sendTroubleshootingEvent(true)
                }
                // CONFIGURING makes tryRandomPortReconnect decline any later loss of this session.
                globalStateManager.setProcessStep(ConnectionProcessStep.CONFIGURING, true, false)
                // Cleared so that the next FINISHED_DISCONNECTING can restore the kill switch or
                // content blocking.
                globalStateManager.isConnectionTest = false
                // Two clocks are kept: wall time on businessLogicVpn, and elapsedRealtime on the
                // global state, which handleConnectionLost and handleDisconnect use to compute
                // uptime.
                businessLogicVpn.lastConnectedTime = System.currentTimeMillis()
                globalStateManager.lastConnectedTime = SystemClock.elapsedRealtime()
                // First-call validation of the connection: its result goes to the validator's
                // resultCallback.
                appCoroutineScope.launch(asyncContext) {
                    businessLogicVpn.connectionValidator.updateConnectionInfoAsync(true, businessLogicVpn.selectedServer)
                }
                val currentNetwork = WifiUtils.getSsid(WifiUtils.getWifiInfo(application)).orEmpty()
                // Stored with an empty name written as null, the form that handleConnectionLost
                // compares against.
                runBlocking { vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.CurrentNetworkConnected, currentNetwork.ifEmpty { "null" }) }
                val receivedKey = VyprPreferences.PreferenceKey.TotalBytesReceivedBeforeConnect
                var bytesReceived = runBlocking { vyprPreferences.getDataStoreValue(receivedKey) } ?: 0L
                val sentKey = VyprPreferences.PreferenceKey.TotalBytesSentBeforeConnect
                var bytesSent = runBlocking { vyprPreferences.getDataStoreValue(sentKey) } ?: 0L
                // Baseline device totals are captured only when none are stored, so later
                // successes keep the first baseline until FINISHED_DISCONNECTING resets both to 0.
                // TrafficStats returns -1 when unsupported, and that is stored as 0.
                if (bytesReceived == 0L && bytesSent == 0L) {
                    bytesReceived = TrafficStats.getTotalRxBytes()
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
                runBlocking {
                    vyprPreferences.setDataStoreValue(receivedKey, bytesReceived)
                    vyprPreferences.setDataStoreValue(sentKey, bytesSent)
                }
                return
            }
            StateEvent.FINISHED_DISCONNECTING -> {
                // Finishes only a disconnect that handleDisconnect started by setting
                // DISCONNECTING. In any other state only the process step is cleared.
                if (globalStateManager.connectionStatus.value.connectionState == ConnectionState.DISCONNECTING) {
                    AppLogger.debug("NullSiteInvestigation: calling connection info call from handleFinishDisconnecting")
                    businessLogicVpn.updateConnectionInfo()
                    globalStateManager.setState(ConnectionState.DISCONNECTED, true, ConnectionSubState.NONE)
                    clearMtuTestState()
                    resetBackoff()
                    // After a connection test neither feature is brought back. Otherwise the kill
                    // switch takes priority, as in reactivateSecurityFeatures.
                    if (!globalStateManager.isConnectionTest && runBlocking { vyprPreferences.isKillSwitchEnabled() }) {
                        sendStateEvent(StateEvent.KILL_SWITCH_ACTIVATE, null)
                    } else if (!globalStateManager.isConnectionTest && runBlocking { vyprPreferences.isBlockMaliciousSitesEnabled() }) {
                        sendStateEvent(StateEvent.CB_ACTIVATE, null)
                    }
                    if (globalStateManager.isTroubleshooting()) {
                        troubleshootManager.troubleshootRunner?.cancel()
                    }
                    // The traffic baseline is cleared so the next CONNECTION_SUCCESSFUL captures
                    // fresh totals.
                    runBlocking {
                        vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.TotalBytesReceivedBeforeConnect, 0L)
                        vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.TotalBytesSentBeforeConnect, 0L)
                    }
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
                // Ignored unless the kill switch is active or waiting for permission, so this
                // event never stops a content-blocking local VPN.
                if (killSwitchState.connectionStatus.value.connectionState == ConnectionState.KS_ACTIVE
                    || killSwitchState.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING_KS) {
                    businessLogicVpn.stopLocalVpn(true)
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
                // The mirror of KILL_SWITCH_DEACTIVATE for the content-blocking states.
                if (cbState.connectionStatus.value.connectionState == ConnectionState.CB_ACTIVE
                    || cbState.connectionStatus.value.connectionState == ConnectionState.PERMISSION_PENDING_CB) {
                    businessLogicVpn.stopLocalVpn(true)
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
                // Restarts whichever local VPN is active: it is stopped with false, the state
                // drops to DISCONNECTED, and the feature is reactivated from the current
                // preferences. A changed preference can therefore switch from one feature to the
                // other.
                if (connectionPair.connectionStatus.value.connectionState == ConnectionState.CB_ACTIVE
                    || connectionPair.connectionStatus.value.connectionState == ConnectionState.KS_ACTIVE) {
                    businessLogicVpn.stopLocalVpn(false)
                    connectionPair.setState(ConnectionState.DISCONNECTED, false, ConnectionSubState.NONE)
                    if (runBlocking { vyprPreferences.isKillSwitchEnabled() }) {
                        sendStateEvent(StateEvent.KILL_SWITCH_ACTIVATE, null)
                    } else if (runBlocking { vyprPreferences.isBlockMaliciousSitesEnabled() }) {
                        sendStateEvent(StateEvent.CB_ACTIVATE, null)
                    }
                }
                return
            }
            StateEvent.MTU_TEST_ENDED -> {
                // Reuses the disconnect path with true, which only changes the analytics event
                // name for a connected session.
                handleDisconnect(
                    this,
                    true,
                    null
                )
                return
            }
            StateEvent.NETWORK_CONNECTION_LOST -> {
                // Handled as a loss only when the OpenVPN manager is not running; while it runs,
                // the event is ignored.
                if (!businessLogicVpn.openVpnController.manager.isRunning()) {
                    handleConnectionLost(bundle, message)
                }
                return
            }
            StateEvent.VPN_PERMISSION_LOST -> {
                val connectionState = globalStateManager
                // Acts only mid-connect. The attempt is reported, the tunnel is torn down and the
                // flow goes back to PERMISSION_PENDING, so a later MANUAL_PERMISSION_GRANTED or
                // RECONNECT_PERMISSION_GRANTED restarts it.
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
                    appCoroutineScope.launch(asyncContext) { businessLogicVpn.disconnectFromVpn() }
                    connectionState.setState(ConnectionState.PERMISSION_PENDING, true, ConnectionSubState.NONE)
                    val cause = ConnectionCause.CONNECTION_LOST.toString()
                    connectionLogger.logConnectionEvent(
                        ConnectionEvent(System.currentTimeMillis(), "Connect failure", cause = cause,
                            reason = "application doesnt have VPN permission"))
                    businessLogicVpn.requestVpnPermission(false)
                }
                return
            }
        }
    }

    /**
     * Dispatches with z set to the inverse of skipNextEvent and then clears the flag, so a set
     * flag affects exactly one call.
     */
    fun sendStateEvent(event: StateEvent, message: DebugMessage?) {
        dispatchStateEvent(event, !skipNextEvent, message)
        skipNextEvent = false
    }

    /** The MTU result handler's name for [sendStateEvent]. */
    fun handleMessage(event: StateEvent, message: DebugMessage?) = sendStateEvent(event, message)

    /**
     * Synchronous: the handler runs on the caller's thread, with no cause and no bundle, before
     * this returns.
     */
    fun dispatchStateEvent(e: StateEvent,
        z: Boolean,
        message: DebugMessage?
    ) {
        updateStateForEvent(e, null, null, z, message)
    }

    /**
     * Hands CONNECTION_LOST to the main thread instead of handling it on the calling thread.
     */
    fun notifyConnectionLost(message: DebugMessage?) {
        val event = StateEvent.CONNECTION_LOST
        GlobalScope.launch(Dispatchers.Main) {
            dispatchStateEvent(event, true, message)
        }
    }

    /**
     * Recomputed from AppHelpers.isDisconnectedState(globalStateManager) on every read. The system
     * permission check is the separate businessLogicVpn.isVpnPermissionGranted.
     */
    val isVpnPermissionGranted: Boolean
        get() = AppHelpers.isDisconnectedState(globalStateManager)

    /**
     * Sends a FAILED connection-started analytics event with the given message, which may be null.
     */
    fun reportConnectionFailure(message: DebugMessage?) {
        businessLogicVpn
            .sendConnectionStartedMixpanelEvent(MixpanelHelper.ConnectionResult.FAILED, message)
    }

    /**
     * Records cause as lastConnectionCause and dispatches the event with true.
     */
    fun postStateEvent(event: StateEvent, cause: ConnectionCause) {
        updateStateForEvent(event, cause, null, true, null)
    }

    /**
     * Backoff state is static, so every StateMachine instance shares it, and the fields are
     * exposed to Java as plain fields.
     */
    companion object {
        /**
         * This class sets it only in scheduleAutoReconnect and clears it only in resetBackoff. It
         * is not cleared when the alarm fires.
         */
        @JvmField
        val autoconnectScheduled = AtomicBoolean()
        /**
         * Number of alarms scheduled since the last reset. At 5, scheduleAutoReconnect stops
         * scheduling.
         */
        @JvmField
        var backoffAttempts = 0
        /**
         * Doubled before each use, so the starting value of 1000 gives a first wait of 2000 ms.
         */
        @JvmField
        var backoffDelayMs = 1000L

        /**
         * Restores the starting backoff and drops the pending-alarm flag. It does not cancel an
         * alarm already handed to AlarmManager.
         */
        @JvmStatic
        fun resetBackoff() {
            backoffDelayMs = 1000
            backoffAttempts = 0
            autoconnectScheduled.set(false)
        }

        /**
         * Tears down a connection or a connect attempt: it marks DISCONNECTING, logs through
         * DisconnectLogger when a cause is known, and launches disconnectFromVpn, which
         * FINISHED_DISCONNECTING later completes. From DISCONNECTED it only cancels
         * troubleshooting. For a connected session, z picks the analytics event: Mtu Test when
         * true, User Terminated otherwise.
         */
        @JvmStatic
        fun handleDisconnect(
            machine: StateMachine,
            z: Boolean,
            bundle: Bundle?
        ) {
            runBlocking { machine.vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.LastConnectionEndReason, "MANUAL_DISCONNECT_IN_APP") }
            // With no bundle, the last cause names the reason. A non-empty bundle without the key
            // gives null, which is sent as an empty string.
            val disconnectReason = if (bundle == null || bundle.isEmpty) {
                machine.lastConnectionCause?.toString() ?: "Unknown reason"
            } else {
                bundle.getString("VpnDisconnectReason")
            }

            val currentConnectionState = machine.globalStateManager.connectionStatus.value.connectionState
            AppLogger.debug("handleDisconnectButtonHit -> connectionState is %s", currentConnectionState)
            // Uptime counts only for connected states; connect attempts and other states use 0.
            val elapsedTime = if (currentConnectionState == ConnectionState.CONNECTED
                || currentConnectionState == ConnectionState.TRIGGER_CONNECTED
            ) {
                (SystemClock.elapsedRealtime() - (machine.globalStateManager.lastConnectedTime ?: 0L)) / 1000
            } else 0L

            // Cancelling a manual connect also ends any connection test, so FINISHED_DISCONNECTING
            // may restore the security features.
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

                      machine.appCoroutineScope.launch(machine.asyncContext) { DisconnectLogger(serverRepo, prefs, it, elapsedTime, machine.connectionLogger)(this) }
                  }
                  machine.appCoroutineScope.launch(machine.asyncContext) { machine.businessLogicVpn.disconnectFromVpn() }
              }

              ConnectionState.DISCONNECTED -> {
                  if (machine.globalStateManager.isTroubleshooting()) {
                      machine.troubleshootManager.troubleshootRunner?.cancel()
                  }
              }

              else -> {
              }
          }
            if (currentConnectionState == ConnectionState.CONNECTED
                || currentConnectionState == ConnectionState.TRIGGER_CONNECTED) {
                if (z) {
                    machine.appCoroutineScope.launch(machine.asyncContext) { machine.businessLogicVpn.sendConnectionMixpanelEvent("Mtu Test", "Mtu test completed") }
                } else {
                    machine.appCoroutineScope.launch(machine.asyncContext) { machine.businessLogicVpn.sendConnectionMixpanelEvent("User Terminated", disconnectReason.orEmpty()) }
                }
            }
        }
    }

    /**
     * Inputs to updateStateForEvent, whose when has a branch for every constant.
     */
    enum class StateEvent {
        TRIGGER_EVENT,
        RECONNECT_EVENT,
        USER_CONNECT_BUTTON_HIT,
        PERMISSION_DENIED,
        MANUAL_PERMISSION_GRANTED,
        RECONNECT_PERMISSION_GRANTED,
        TRIGGER_PERMISSION_GRANTED,
        /**
         * Both CONNECTION_LOST and NETWORK_CONNECTION_LOST end in handleConnectionLost; the
         * network one does so only when OpenVPN is not running.
         */
        CONNECTION_LOST,
        DISCONNECT_BUTTON_HIT,
        CONNECTION_SUCCESSFUL,
        CONNECTION_FAILED_AUTH,
        /**
         * Acted on only while the state is DISCONNECTING.
         */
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
