/*
 * Turns connect, disconnect, widget, boot and auto-connect requests into state-machine events, and
 * reports results back through local broadcasts to screens and update broadcasts to home-screen
 * widgets. Connect and auto-connect requests are launched in appCoroutineScope; each sends the
 * event first and then records a reason string in preferences. Disconnect runs on the caller's
 * thread and stops the VPN service before the event is sent. TrafficStats2.connectionState is the
 * shared state: onConnectionStateChanged writes it and refreshes widgets, and a widget tap reads
 * it to choose between connecting and disconnecting. The rest forward to legacyModel,
 * businessLogicVpn, the notification manager or the account manager.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants
import com.rallerex.vyprvpn.app.Hilt_VpnApplication
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.AppConstants
import com.rallerex.vyprvpn.app.common.ConnectionCause
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine.StateEvent
import com.rallerex.vyprvpn.app.service.notifications.VyprNotificationManager
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState
import com.rallerex.vyprvpn.app.widgets.VyprWidget
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.CredentialsRepository
import timber.log.Timber
import app.intent.IntentFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.tasks.TrafficStats2
import app.util.AppHelpers
import app.util2.VpnConnectionMonitor

/**
 * Holds no mutable state of its own; every collaborator comes in through the constructor, and
 * stateMachine is public so callers can reach the same instance.
 */
class BusinessLogicUi(
        private val app: Hilt_VpnApplication,
        val stateMachine: StateMachine,
        private val globalStateManager: GlobalStateManager,
        private val vyprPreferences: VyprPreferences,
        private val businessLogicVpn: BusinessLogicVpn,
        private val accountManager: AccountManager,
        private val credentialsRepository: CredentialsRepository,
        private val appCoroutineScope: CoroutineScope,
        private val vyprNotifications: VyprNotificationManager,
        private val networkConnectivity: VpnConnectionMonitor,
        private val navigationComponentProvider: IntentFactory
) {

    companion object {
        val connectionStates = arrayOf(ConnectionState.CONNECTED, ConnectionState.TRIGGER_CONNECTED,
                ConnectionState.DISCONNECTED, ConnectionState.PERMISSION_PENDING,
                ConnectionState.CB_ACTIVE, ConnectionState.PERMISSION_PENDING_CB,
                ConnectionState.KS_ACTIVE, ConnectionState.PERMISSION_PENDING_KS)
    }

    /**
     * Connect the VPN
     */
    fun connect(connectSource: AppConstants.ConnectType) {
        // The work is launched, so connect returns before the event reaches the state machine, and
        // callers cannot read the new state right after calling it.
        appCoroutineScope.launch {
            // An empty stored password makes the request a silent no-op: no event is sent and no
            // start reason is recorded.
            if (credentialsRepository.getPassword().isEmpty()) return@launch
            Timber.d("Connect -> %s", connectSource.toString())
            // Every branch sends USER_CONNECT_BUTTON_HIT and differs only in the ConnectionCause
            // and reason string. As a statement, this when does nothing for a ConnectType that has
            // no branch.
            when(connectSource) {
                AppConstants.ConnectType.UI_IN_APP -> {
                    stateMachine.updateStateForEvent(StateEvent.USER_CONNECT_BUTTON_HIT,
                            ConnectionCause.MANUAL_CONNECT_IN_APP, null, true, null)
                    // The order of checks sets precedence. If MTU optimization is running and
                    // troubleshooting is also active, the reason is "connect on mtu optimization".
                    vyprPreferences.setLastConnectionStartReason(when {
                        vyprPreferences.isMtuRunning() -> "connect on mtu optimization"
                        globalStateManager.isTroubleshootActive() -> "troubleshoot"
                        else -> "user - main screen ui"
                    })
                }
                AppConstants.ConnectType.UI_NOTIFICATION -> {
                    stateMachine.updateStateForEvent(StateEvent.USER_CONNECT_BUTTON_HIT, ConnectionCause.MANUAL_CONNECT_NOTIFICATION, null, true, null)
                    vyprPreferences.setLastConnectionStartReason("user - notification")
                }
                AppConstants.ConnectType.UI_WIDGET -> {
                    stateMachine.updateStateForEvent(StateEvent.USER_CONNECT_BUTTON_HIT, ConnectionCause.MANUAL_CONNECT_WIDGET, null, true, null)
                    vyprPreferences.setLastConnectionStartReason("user - home screen widget")
                }
                AppConstants.ConnectType.BOOT -> {
                    stateMachine.updateStateForEvent(StateEvent.USER_CONNECT_BUTTON_HIT, ConnectionCause.AUTO_BOOT, null, true, null)
                    vyprPreferences.setLastConnectionStartReason("connect on os start")
                }
                AppConstants.ConnectType.APP_START -> {
                    stateMachine.updateStateForEvent(StateEvent.USER_CONNECT_BUTTON_HIT, ConnectionCause.AUTO_APPSTART, null, true, null)
                    vyprPreferences.setLastConnectionStartReason("connect on app start")
                }
            }
        }
    }

    //Activates the kill switch if it is enabled, otherwise the malicious site
    //blocker on devices below API 26 if that is enabled
    fun connectLocalVpnIfEnabled() {
        appCoroutineScope.launch {
            // The kill switch takes precedence. When both settings are on, only
            // KILL_SWITCH_ACTIVATE is dispatched.
            if (vyprPreferences.isKillSwitchEnabled()) {
                stateMachine.dispatchStateEvent(StateEvent.KILL_SWITCH_ACTIVATE, false, null)
            } else if (vyprPreferences.isBlockMaliciousSitesEnabled()) {
                // On API 26 and above, a blocker-only setting dispatches nothing.
                if (android.os.Build.VERSION.SDK_INT < 26)
                    stateMachine.dispatchStateEvent(StateEvent.CB_ACTIVATE, false, null)
            }
        }
    }

    /**
     * Disconnect the VPN
     */
    fun disconnect(connectSource: AppConstants.ConnectType) {

        Timber.d("Disconnect -> %s", connectSource)
        // The service stops synchronously before the state machine hears of the disconnect, unlike
        // connect, which defers its work to a coroutine.
        businessLogicVpn.stopVpnService(false)
        // Types without a branch fall to MANUAL_DISCONNECT_SYSTEM, so BOOT or APP_START reach the
        // state machine as a system disconnect.
        val reason = when (connectSource) {
            AppConstants.ConnectType.UI_IN_APP -> ConnectionCause.MANUAL_DISCONNECT_IN_APP
            AppConstants.ConnectType.UI_NOTIFICATION -> ConnectionCause.MANUAL_DISCONNECT_NOTIFICATION
            AppConstants.ConnectType.UI_WIDGET -> ConnectionCause.MANUAL_DISCONNECT_WIDGET
            else -> ConnectionCause.MANUAL_DISCONNECT_SYSTEM
        }
        stateMachine.updateStateForEvent(StateEvent.DISCONNECT_BUTTON_HIT, reason, null, true, null)
    }

    fun handleExternalAutoconnectEvent(event: AppConstants.AutoconnectEvent) {
        appCoroutineScope.launch {
            Timber.d("Auto Connect Event -> %s", event.toString())
            // Each trigger branch sends its event before recording the reason string. Three
            // different events share the reason "auto reconnect".
            when (event) {
                AppConstants.AutoconnectEvent.TRIGGER_CONNECT_WIFI -> {
                    stateMachine.updateStateForEvent(StateEvent.TRIGGER_EVENT, ConnectionCause.AUTO_WIFI, null, true, null)
                    vyprPreferences.setLastConnectionStartReason("connect on untrusted wifi")
                }
                AppConstants.AutoconnectEvent.TRIGGER_CONNECT_CEL -> {
                    stateMachine.updateStateForEvent(StateEvent.TRIGGER_EVENT, ConnectionCause.AUTO_CEL, null, true, null)
                    vyprPreferences.setLastConnectionStartReason("connect on cellular")
                }
                AppConstants.AutoconnectEvent.TRIGGER_CONNECT_APP -> {
                    stateMachine.updateStateForEvent(StateEvent.TRIGGER_EVENT, ConnectionCause.AUTO_PERAPP, null, true, null)
                    vyprPreferences.setLastConnectionStartReason("connection per app")
                }
                // This delegates to connect, which launches a second coroutine, checks the
                // password again and records the boot reason itself.
                AppConstants.AutoconnectEvent.BOOT_CONNECT -> connect(AppConstants.ConnectType.BOOT)
                AppConstants.AutoconnectEvent.BACKOFF_TRIGGER_EVENT -> {
                    // This branch uses dispatchStateEvent with no ConnectionCause.
                    // BACKOFF_RECONNECT_EVENT below sends the same RECONNECT_EVENT through
                    // updateStateForEvent with AUTO_RECONNECT.
                    stateMachine.dispatchStateEvent(StateEvent.RECONNECT_EVENT, true, null)
                    vyprPreferences.setLastConnectionStartReason("auto reconnect")
                }
                AppConstants.AutoconnectEvent.RECONNECT_CONNECT -> {
                    stateMachine.updateStateForEvent(StateEvent.TRIGGER_EVENT, ConnectionCause.AUTO_RECONNECT, null, true, null)
                    vyprPreferences.setLastConnectionStartReason("auto reconnect")
                }
                AppConstants.AutoconnectEvent.BACKOFF_RECONNECT_EVENT -> {
                    stateMachine.updateStateForEvent(StateEvent.RECONNECT_EVENT, ConnectionCause.AUTO_RECONNECT, null, true, null)
                    vyprPreferences.setLastConnectionStartReason("auto reconnect")
                }
            }
        }
    }

    /**
     * A suspend function, because the session check runs inline. Java callers go through
     * postExternalWidgetEvent instead.
     */
    suspend fun handleExternalWidgetEvent(event: AppConstants.WidgetEvent) {
        Timber.d("Widget event -> %s", event)
        // The first matching branch wins. A missing session overrides the event type, so even a
        // toggle tap just opens the app.
        val sessionValid = accountManager.isLoggedIn(false)
        when {
            !sessionValid -> {
                // The widgets are refreshed first so they redraw, then the launch pending intent
                // is sent to bring the user into the app.
                updateWidgets()
                navigationComponentProvider.getLaunchPendingIntent(app).send()
            }
            // A tap toggles the VPN only if it is not the launch-app event, either the network is
            // up or the app is already in a connected state, and troubleshooting is not waiting on
            // the user.
            event != AppConstants.WidgetEvent.WIDGET_LAUNCH_APP &&
                    (networkConnectivity.isNetworkAvailable() || AppHelpers.isConnectedState(globalStateManager)) &&
                    globalStateManager.troubleshootState.value != TroubleshootState.ASK_USER -> {
                // Only DISCONNECTED starts a connection. Any other stored state, such as CONNECTED
                // or PERMISSION_PENDING, makes the tap disconnect.
                when (TrafficStats2.connectionState) {
                    ConnectionState.DISCONNECTED -> {
                        // The flag is set before connect is called, and connect returns at once
                        // because its work is launched.
                        TrafficStats2.trafficActive = true
                        connect(AppConstants.ConnectType.UI_WIDGET)
                    }
                    else -> disconnect(AppConstants.ConnectType.UI_WIDGET)
                }
            }
            else -> {
                // This path covers WIDGET_LAUNCH_APP and toggles refused by the checks above, for
                // example no network while disconnected. It redraws the widgets and opens the main
                // screen.
                updateWidgets()
                app.startActivity(navigationComponentProvider.getMainIntent(app))
            }
        }
    }

    /** For Java callers (the older VpnApplicationService): the widget event in the app scope. */
    fun postExternalWidgetEvent(event: AppConstants.WidgetEvent) {
        appCoroutineScope.launch { handleExternalWidgetEvent(event) }
    }

    //Stores the new connection state and refreshes the widgets only when it changed
    fun onConnectionStateChanged(state: ConnectionState) {
        Timber.d("UI Connection State updated to %s", state.toString())
        // The equality check means repeated reports of the same state cause a single widget
        // refresh. CONNECTED reported twice, for example, broadcasts once.
        if (TrafficStats2.connectionState != state) {
            TrafficStats2.connectionState = state
            updateWidgets()
        }
    }

    fun updateWidgets() {
        val context = app
        // These are the ids of every placed VyprWidget instance. With none placed, the array is
        // empty and the broadcast is still sent.
        val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, VyprWidget::class.java))

        val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        // Setting the package limits the update broadcast to receivers in this app.
        updateIntent.setPackage(context.getPackageName())
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        context.sendBroadcast(updateIntent)
    }

    // The older screens' side: the older BusinessLogicModel reports through these
    // broadcasts, which the frontend/ screens receive with the support library's
    // LocalBroadcastManager.

    private fun sendLocalBroadcast(action: String, extras: Intent.() -> Unit = {}) {
        // The extras lambda runs with the new Intent as receiver, so callers add extras directly.
        // The default adds nothing.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(action).apply(extras))
    }

    /** The busy text goes into the session, where the screens read it; null when not busy. */
    fun modifyTemplateApplicationBusy(busy: Boolean, message: String?) {
        // The session is written before the broadcast, so receivers that read it on
        // CMD_UPDATE_BUSY see the new value.
        UserSession.getInstance().busyState = if (busy) message else null
        sendLocalBroadcast(BroadcastEventConstants.CMD_UPDATE_BUSY)
    }

    fun modifyTemplateIps() = sendLocalBroadcast(BroadcastEventConstants.CMD_UPDATE_IPS)

    fun sendUserSessionUpdateBroadcast() = sendLocalBroadcast(BroadcastEventConstants.USER_SESSION_UPDATE)

    fun sendLoginDataUpdateBroadcast() = sendLocalBroadcast(BroadcastEventConstants.CMD_UPDATE_LOGIN_DATA)

    fun sendVpnByteCountAndSpeed() = sendLocalBroadcast(BroadcastEventConstants.CMD_VPN_BYTECOUNT_SPEED)

    /**
     * The account id is stored under the same constant that serves as the action, and a null id is
     * passed through.
     */
    fun sendCreateAccountBroadcast(accountId: String?) =
        sendLocalBroadcast(BroadcastEventConstants.CREATE_ACCOUNT_SUCCESS) {
            putExtra(BroadcastEventConstants.CREATE_ACCOUNT_SUCCESS, accountId)
        }

    fun sendAccountUnconfirmedBroadcast() =
        sendLocalBroadcast(BroadcastEventConstants.SETTINGS_API_ACCOUNT_UNCONFIRMED)

    fun sendAccountConfirmedBroadcast() =
        sendLocalBroadcast(BroadcastEventConstants.SETTINGS_API_ACCOUNT_CONFIRMED)

    /** The result is the older API call's ApiResult. */
    fun sendResendConfirmationUpdateBroadcast(result: java.io.Serializable) =
        sendLocalBroadcast(BroadcastEventConstants.RESEND_CONFIRMATION_RESPONSE) {
            // Any Serializable is accepted, and receivers must cast it back to the type the sender
            // used.
            putExtra(BroadcastEventConstants.ARG_CONFIRMATION_RESULT, result)
        }

    fun sendUserAuthSuccessBroadcast(password: String?) =
        sendLocalBroadcast(BroadcastEventConstants.USER_AUTH_SUCCESS) {
            putExtra(BroadcastEventConstants.USER_AUTH_ARG_PASSWORD, password)
        }

    fun sendUserAuthFailureBroadcast() = sendLocalBroadcast(BroadcastEventConstants.USER_AUTH_FAILURE)

    fun sendWebPanelUriBroadcast(uri: String?) =
        sendLocalBroadcast(BroadcastEventConstants.WEB_PANEL_URI_RESPONSE) {
            putExtra(BroadcastEventConstants.ARG_URI, uri)
        }

    fun sendWebPanelUpgradeUriBroadcast(uri: String?) =
        sendLocalBroadcast(BroadcastEventConstants.WEB_PANEL_UPGRADE_URI_RESPONSE) {
            putExtra(BroadcastEventConstants.ARG_URI, uri)
        }

    /**
     * This shares its extra key with the dialog variant below. Only the action decides whether the
     * message appears as a toast or a dialog.
     */
    fun requestUserAcknowledgeNonMandatory(message: String?) =
        sendLocalBroadcast(BroadcastEventConstants.CMD_REQUEST_USER_ACKNOWLEDGE_TOAST) {
            putExtra(BroadcastEventConstants.ARG_ASKNOWLEDGE_MESSAGE, message)
        }

    fun requestUserAcknowledgeNonMandatoryDialog(message: String?) =
        sendLocalBroadcast(BroadcastEventConstants.CMD_REQUEST_USER_ACKNOWLEDGE_DIALOG) {
            putExtra(BroadcastEventConstants.ARG_ASKNOWLEDGE_MESSAGE, message)
        }

    /**
     * Receivers read the outcome from ARG_SUCCESS, a boolean extra.
     */
    fun feedbackSendingResultBroadcast(success: Boolean) =
        sendLocalBroadcast(BroadcastEventConstants.FEEDBACK_SENDING_RESULT) {
            putExtra(BroadcastEventConstants.ARG_SUCCESS, success)
        }

    /** The free-account usage changed: the screens show its status. */
    fun checkUBAUsageForDialogThreshold() = sendLocalBroadcast(BroadcastEventConstants.SHOW_UBA_STATUS)

    fun requestAccountAlreadyConfirmedDialog() =
        sendLocalBroadcast(BroadcastEventConstants.CMD_REQUEST_ACCOUNT_ALREADY_CONFIRMED_DIALOG)

    // The older screens' requests: the older BusinessLogicModel's API calls, the
    // current program's log-out, connection info and VPN permission handling (as MainActivity).

    private val legacyModel: BusinessLogicModel
        get() = BusinessLogic.getInstance(app).businessLogicModel

    /** The connection log the older screens show (the older database's log table). */
    fun clearLog() = com.rallerex.vyprvpn.app.datamodel.database.DatabaseWrapper.getInstance(app).clearLog()

    fun logOut() {
        // Logout is launched and this returns immediately, so account state is not yet cleared
        // when the call comes back.
        appCoroutineScope.launch { accountManager.logout() }
    }

    /**
     * The getter looks up BusinessLogic.getInstance(app) on every access, so each call goes to
     * whatever model that instance holds at that moment.
     */
    fun sendUserAuth(username: String, password: String) = legacyModel.sendUserAuth(username, password)

    fun resendCreateAccountCall() = legacyModel.sendCreateAccountCall()

    fun requestWebPanelUri() = legacyModel.getWebPanelUri()

    fun requestWebPanelUpgradeUri() = legacyModel.getWebPanelUpgradeUri()

    /**
     * This forwards straight to businessLogicVpn, with no coroutine and no state-machine event.
     */
    fun updateConnectionInfo() = businessLogicVpn.updateConnectionInfo()

    /** Older screens' Mixpanel actions (the older MixPanelManager's events). */
    fun sendMixPanelAction(activity: String?, cause: String?) =
        com.rallerex.vyprvpn.app.VpnApplication.instance.getMixPanelManager().postActionToMixpanel(activity, cause)

    /**
     * The action value is sent under the fixed property name "action".
     */
    fun sendGenericMixPanelAction(eventName: String, action: String?) =
        com.rallerex.vyprvpn.app.VpnApplication.instance.getMixPanelManager().genericEvent(eventName, "action", action)

    /** The notification setting switched on: the notification shows the current connection again. */
    fun updateNotificationState() = globalStateManager.connectionState.value.let {
        // It reads the current connection state and network availability at call time, and a null
        // subState is shown as NONE.
        vyprNotifications.updateNotificationState(it.state, networkConnectivity.isNetworkAvailable(),
            it.subState ?: com.rallerex.vyprvpn.app.common.states.ConnectionSubState.NONE)
    }

    /** The notification setting switched off: the connection notification is taken away. */
    fun resetNotificationState() = vyprNotifications.closeConnectionNotifications()

    /**
     * Granting uses sendStateEvent with no extra data, while denial below goes through
     * dispatchStateEvent and carries a DebugMessage tagged with this class name.
     */
    fun vpnPermissionGranted() = stateMachine.sendStateEvent(StateEvent.MANUAL_PERMISSION_GRANTED, null)

    /**
     * The true flag and the DebugMessage are passed through to dispatchStateEvent. The message
     * records the denial as an incorrect connection start state.
     */
    fun vpnPermissionDenied() = stateMachine.dispatchStateEvent(
        StateEvent.PERMISSION_DENIED, true, com.rallerex.vyprvpn.mixpanel.DebugMessage(
            com.rallerex.vyprvpn.mixpanel.DebugMessage.Message.INCORRECT_CONNECTION_START_STATE,
            "VPN Permission Denied", "BusinessLogicUi", null, null
        )
    )
}
