/*
 * Reacts to Wi-Fi and connectivity broadcasts by deciding whether a network change should affect
 * the VPN and notification state. onReceive takes the NetworkInfo from the intent, builds a
 * network key and compares it with the key stored in VyprPreferences. When exactly one of those
 * keys is empty, it refreshes the disconnected notification. It then stops early if the user is
 * logged out, if no listed feature is on and the VPN is not connected, or if the key did not
 * change. Otherwise it reconnects the local VPN, or calls processDNSChange when malicious-site
 * blocking is on, and schedules NetworkTestService after a five-second debounce.
 */
package com.rallerex.vyprvpn.app.common.util

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.JobIntentService
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.NetworkTestService
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState
import com.rallerex.vyprvpn.app.service.ConnectOnUntrustedWifiService
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine
import com.rallerex.vyprvpn.app.service.notifications.VyprNotificationManager
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.app.common.logging.Logger
import app.util2.BrowserLauncher
import app.util2.DnsServerReader
import app.util2.VpnConnectionMonitor

/**
 * Handles the "Trusted Wifi" or "Connect on Untrusted Wifi" functionalities
 */
class ConnectivityBroadcastHandler(
    val globalStateManager: GlobalStateManager,
    val businessLogicUi: BusinessLogicUi,
    val vyprPreferences: VyprPreferences,
    val vyprNotifications: VyprNotificationManager,
    val accountManager: AccountManager,
    val networkConnectivity: VpnConnectionMonitor,
    val netUtils: DnsServerReader
) {

    /**
     * Main-looper handler that holds the single pending NetworkTestService start; onReceive clears
     * it before each new post.
     */
    val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Meant to be called for each received broadcast. Any action other than the two Wi-Fi and
     * connectivity ones leaves networkInfo null; getNetworkKey then receives null and the
     * setConnected step below is skipped.
     */
    suspend fun onReceive(context: Context, intent: Intent) {
        var networkInfo: NetworkInfo? = null
        when (intent.action) {
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> networkInfo =
                intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)
            ConnectivityManager.CONNECTIVITY_ACTION -> networkInfo =
                intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO)
        }
        // Compares the key held in preferences with the one just built; this method never writes
        // the new key back.
        val newNetworkInfoKey =
            BrowserLauncher.getNetworkKey(BrowserLauncher.getNetworkName(context), networkInfo)
        val oldNetworkInfoKey =
            vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.NetworkInfoKey)

        // Update notification if connected state changed
        if (android.text.TextUtils.isEmpty(oldNetworkInfoKey) != android.text.TextUtils.isEmpty(newNetworkInfoKey)) {
            // Reached only when exactly one of the two keys is null or empty; the notification is
            // refreshed only while the VPN is DISCONNECTED, using the live availability from
            // networkConnectivity.
            val connectionState = globalStateManager.connectionState.value.state

            if (connectionState == ConnectionState.DISCONNECTED) {
                Logger.log.debug("UntrustedWifi: calling updateNotificationState from NetworkConnectivity.notifyListeners")

                val isNetworkConnected = networkConnectivity.isNetworkAvailable()
                Logger.log.debug("UntrustedWifi: calling updateNotificationState 1 - connectionState is $connectionState, isNetworkConnected is $isNetworkConnected ")
                vyprNotifications.updateNotificationState(
                    connectionState,
                    isNetworkConnected,
                    ConnectionSubState.NONE
                )
            }
        }
        if (networkInfo != null) {
            val connected = networkInfo.isConnected
            // Recorded before the login and feature checks, so the connected flag follows every
            // broadcast that carries a NetworkInfo even when the rest of the method is skipped.
            networkConnectivity.setConnected(connected)
            Logger.log.debug(
                "Received network change, newNetworkInfoKey is empty, intent is %s, connected=%s",
                intent.toString(),
                connected
            )
        }

        val checkedPermissionsAndPwpState =
            ConnectOnUntrustedWifiService.checkedPwpStateWithPermissions(
                context,
                accountManager,
                vyprPreferences
            )
        if (!accountManager.isLoggedIn(false)) {
            return
        }

        val userRequestedSwitchOff = checkedPermissionsAndPwpState
                || vyprPreferences.isKillSwitchEnabled()
                || vyprPreferences.isBlockMaliciousSitesEnabled()
                || vyprPreferences.isAutoReconnectOn()
        // ignore is true only when none of the four flags is set and the VPN is not CONNECTED. For
        // example, with all flags false and state DISCONNECTED the method returns here, while the
        // same flags with state CONNECTED carry on.
        val connectionStateCause =
            globalStateManager.connectionState.value.state != ConnectionState.CONNECTED
        val ignore = !userRequestedSwitchOff && connectionStateCause

        if (ignore) {
            Logger.log.debug("UntrustedWifi: Ignoring network change because the app is not supposed to listen for change - connectionStateCause = $connectionStateCause")
            return
        }

        //validates if the network changes actually change the states
        var ignoreIfNoNetworkChanged = false
        // Both keys null, or both equal, counts as no change; an empty string against null still
        // counts as a change, unlike the emptiness test above.
        if (oldNetworkInfoKey == null && newNetworkInfoKey == null) {
            ignoreIfNoNetworkChanged = true
        } else if (oldNetworkInfoKey != null &&
            newNetworkInfoKey != null &&
            (oldNetworkInfoKey == newNetworkInfoKey || newNetworkInfoKey == oldNetworkInfoKey)
        ) {
            ignoreIfNoNetworkChanged = true
        }
        if (ignoreIfNoNetworkChanged) {
            Logger.log.debug("UntrustedWifi: Ignoring network change because no network was changed")
            return
        }

        // Nothing is dispatched once globalStateManager is disposed, but the NetworkTestService
        // scheduling below still runs.
        if (!globalStateManager.isDisposed) {
            if (!vyprPreferences.isBlockMaliciousSitesEnabled()) {
                Logger.log.debug("UntrustedWifi: Connecting local VPN if enabled")
                businessLogicUi.connectLocalVpnIfEnabled()
            } else {
                Logger.log.debug("UntrustedWifi: Processing DNS change for content filtering")
                processDNSChange(vyprPreferences)
            }
        }

        // log "null" if the network key is empty since there is no network
        val oldNetwork = if (oldNetworkInfoKey.isNullOrEmpty()) "null" else oldNetworkInfoKey
        val newNetwork = if (newNetworkInfoKey.isNullOrEmpty()) "null" else newNetworkInfoKey
        Logger.log.debug("UntrustedWifi: sending potential change based on: ")
        Logger.log.debug("UntrustedWifi: old info: %s", oldNetwork)
        Logger.log.debug("UntrustedWifi: new info: %s", newNetwork)

        synchronized(this) { // prevent this section from executing concurrently
            Logger.log.debug("UntrustedWifi: Processing network change for CUW and others")

            val intentNetworkUnstableService =
                Intent(
                    context,
                    NetworkTestService::class.java
                )

            context.stopService(intentNetworkUnstableService)
            // Stopping the running test and dropping any pending post means a burst of broadcasts
            // produces one start, five seconds after the last of them.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                // The foreground start is used on O and later only when the captured network info
                // reports connected. Otherwise the work is enqueued, as a plain start is refused
                // while the app is in the background.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            && networkInfo?.isConnected == true)
                ) {
                    // networkInfo is the value captured from this broadcast, not re-read when the
                    // delay ends.
                    context.startForegroundService(intentNetworkUnstableService)
                } else {
                    JobIntentService.enqueueWork(context, NetworkTestService::class.java, NetworkTestService.JOB_ID, intentNetworkUnstableService)
                }
            }, 5000)
        }
    }

    /**
     * Compares the stored DNS set with the current one in both directions, so order and duplicates
     * do not matter. A missing stored set acts as empty, so any non-empty current set triggers
     * LOCALVPN_RECONNECT. Uses its vyprPreferences parameter rather than the field.
     */
    suspend fun processDNSChange(vyprPreferences: VyprPreferences) {
        val oldDnss: Set<String> =
            vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.CurrentDns)
                ?: emptySet<String>()

        val newDnss: Set<String> = DnsServerReader.getDnsServers() as Set<String>
        if (oldDnss.containsAll(newDnss) && newDnss.containsAll(oldDnss)) {
            Logger.log.debug("UntrustedWifi: DNS servers where not changed")
        } else {
            Logger.log.debug("UntrustedWifi: DNS servers where changed")
            businessLogicUi.stateMachine.dispatchStateEvent(
                StateMachine.StateEvent.LOCALVPN_RECONNECT,
                false,
                null
            )
        }
    }
}
