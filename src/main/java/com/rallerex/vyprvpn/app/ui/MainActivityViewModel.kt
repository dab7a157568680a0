/*
 * Backs the main screen: it starts and stops the VPN through BusinessLogicUi, watches the global
 * connection state and finishes actions that must wait for a disconnect. A reconnect while
 * connected first sets isRegionChanging and disconnects, and the init observer connects again once
 * the state reads disconnected. A log-out works the same way through connectPending, after which
 * finishLoggingOut turns off protections, clears the account in the app-wide scope and signals
 * observers through logOutSignal. It also opens the store's subscription page, falling back to a
 * browser.
 */
package com.rallerex.vyprvpn.app.ui

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import app.util2.BrowserLauncher
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.AppConstants
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.auth.GoogleSignInManager
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger
import com.rallerex.vyprvpn.app.service.ConnectOnUntrustedWifiService
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicVpn
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine
import com.rallerex.vyprvpn.app.service.notifications.VyprNotificationManager
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import dagger.Lazy
import app.events.ConnectionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineExceptionHandler
import app.util.AppHelpers

class MainActivityViewModel
constructor(
    application: Application,
    val businessLogicVpn: BusinessLogicVpn,
    val stateMachine: StateMachine,
    val accountManager: AccountManager,
    val globalStateManager: GlobalStateManager,
    private val serverRepo: ServersRepository,
    val vyprPreferences: VyprPreferences,
    private val connectionLogger: ConnectionLogger,
    private val businessLogicUi: BusinessLogicUi,
    private val baseCoroutineErrorHandler: CoroutineExceptionHandler,
    private val appCoroutineScope: CoroutineScope,
    private val vyprNotificationsLazy: Lazy<VyprNotificationManager>,
    private val authManager: GoogleSignInManager
) : AndroidViewModel(application) {

    // True only between requestLogOut starting a disconnect and the observer in init finishing the
    // log-out.
    var connectPending = false
    // Its only source is the connection state; it only ever receives false, once a log-out has
    // completed.
    val logOutSignal = MediatorLiveData<Boolean>()
    // expose the account manager's account status to views
    val accountStatus = accountManager.accountStatus

    init {
        // finish a pending log out once the VPN is disconnected
        logOutSignal.addSource(globalStateManager.connectionState) {
            // The flag is cleared before finishLoggingOut so a later disconnected state cannot run
            // the log-out a second time.
            if (connectPending && AppHelpers.isDisconnectedState(stateMachine.globalStateManager)) {
                connectPending = false
                finishLoggingOut()
                logOutSignal.value = false
            }
            // A change that asked for a reconnect (connectVpnEvenIfConnected) disconnected first:
            // once disconnected, the connection is made again with the new choice.
            if (globalStateManager.isRegionChanging && AppHelpers.isDisconnectedState(stateMachine.globalStateManager)) {
                globalStateManager.isDisposed = false
                // In the disconnected state this call takes the branch that clears
                // isRegionChanging, so further disconnected updates do not connect again.
                connectVpnEvenIfConnected()
            }
        }
    }

    // True if either the kill switch or malicious-site blocking is enabled, the kill switch
    // checked first; false only when both are off.
    private suspend fun shouldStartLocalVpn(): Boolean {
        if (vyprPreferences.isKillSwitchEnabled()) {
            return true;
        } else if (vyprPreferences.isBlockMaliciousSitesEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    fun startLocalVpnIfNeeded() {
        // Runs in viewModelScope, so the check and connect are cancelled if the ViewModel is
        // cleared first.
        viewModelScope.launch {
            if (shouldStartLocalVpn()) {
                businessLogicUi.connectLocalVpnIfEnabled();
            }
        }
    }

    fun connectVpnEvenIfConnected() {
        viewModelScope.launch {
            if (!AppHelpers.isDisconnectedState(stateMachine.globalStateManager)) {
                // This branch only disconnects; the two flags are set before the disconnect so
                // they are in place when its state changes arrive (the observer in init connects).
                globalStateManager.isDisposed = true
                globalStateManager.isRegionChanging = true
                businessLogicUi.disconnect(AppConstants.ConnectType.UI_IN_APP);
            } else {
                globalStateManager.isRegionChanging = false
                // The VPN connect starts only for a signed-in account (checked afresh).
                if (accountManager.isLoggedIn(true)) {
                    businessLogicUi.connect(AppConstants.ConnectType.UI_IN_APP);
                }
            }
        }
    }

    fun disconnectVpnWhileConnecting() {
        // Unlike connectVpnEvenIfConnected, no flags are set, so the observer in init does not
        // reconnect afterwards.
        viewModelScope.launch {
            businessLogicUi.disconnect(AppConstants.ConnectType.UI_IN_APP);
        }
    }

    fun finishLoggingOut() {
        // update the scheduled untrusted wifi work
        val application = getApplication<Application>()
        // The final argument is passed as true on every log-out.
        ConnectOnUntrustedWifiService.updatePeriodicWork(application, accountManager, vyprPreferences, true)

        // disable kill switch
        businessLogicUi.stateMachine.dispatchStateEvent(StateMachine.StateEvent.KILL_SWITCH_DEACTIVATE, false, null)

        businessLogicUi.stateMachine.dispatchStateEvent(StateMachine.StateEvent.CB_DEACTIVATE, false, null)

        // close any open notifications
        vyprNotificationsLazy.get().closeConnectionNotifications()

        // Runs in the app-wide scope, not viewModelScope, so clearing the account is not cancelled
        // when the screen's ViewModel is cleared.
        appCoroutineScope.launch {
            accountManager.logout()
            // Signalled again once the account is cleared, so MainActivity then finds it logged out.
            logOutSignal.postValue(false)
            authManager.signOut()
            // Cached servers are deleted after sign-out, so the next account fetches a fresh list.
            serverRepo.database.deleteAllServers()
            // Records the log-off with the current time in milliseconds; every other field is null
            // and the last is 0.
            connectionLogger.logConnectionEvent(ConnectionEvent(System.currentTimeMillis(), "Log off", null, null, null, null, null, null, null, null, null, null, 0))
        }
    }

    fun requestLogOut() {
        // While connected or connecting, the log-out is deferred: the observer in init completes
        // it when the disconnect's state change arrives.
        if (!AppHelpers.isDisconnectedState(stateMachine.globalStateManager)) {
            connectPending = true
            businessLogicUi.disconnect(AppConstants.ConnectType.UI_IN_APP)
        } else {
            finishLoggingOut()
            // Set directly rather than posted, so this path must run on the main thread.
            logOutSignal.value = false
        }
    }

    /**
     * Open account subscriptions.
     * Attempts to deep-link directly to subscriptions, otherwise opens in a browser.
     */
    fun openSubscriptionManagement() {
        val context: Context = this.getApplication()

        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions?package=com.rallerex.vyprvpn.app")
            )
            // Needed because the context is the application, not an activity, and starting an
            // activity from it requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            BrowserLauncher.openUrl(context, "https://play.google.com/store/account/subscriptions?package=com.rallerex.vyprvpn.app")
        }
    }
}
