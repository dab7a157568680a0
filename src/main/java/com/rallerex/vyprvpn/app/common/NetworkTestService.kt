/*
 * Reacts to a connectivity change by building a network key from the current Wi-Fi SSID and active
 * network info, then comparing it with the key saved in VyprPreferences. An unchanged key ends the
 * work early; otherwise the change is logged, the new key is saved, and the work branches on the
 * network type. On Wi-Fi, an SSID with no DAO entry starts an untrusted-Wi-Fi connect when
 * isPwpTurnedOn() is set, and cellular resumes a paused reconnect or auto connect. With no
 * network, a connected VPN is told the connection was lost.
 */
package com.rallerex.vyprvpn.app.common

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.text.TextUtils
import com.rallerex.vyprvpn.app.common.AppConstants.AutoconnectEvent
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState
import com.rallerex.vyprvpn.app.service.NotificationActionService
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import dagger.hilt.android.AndroidEntryPoint
import app.wireguard.WifiNetworkDao
import app.events.ConnectionEvent
import app.events.defaults.ConnectionEvent
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.rallerex.vyprvpn.app.common.logging.Logger
import app.util2.BrowserLauncher
import app.util2.VpnConnectionMonitor

/**
 * Testing for connection to untrusted wifi.
 */
@AndroidEntryPoint
class NetworkTestService : Hilt_NetworkTestService() {

    companion object {
        const val defaultFlag = 0
        const val JOB_ID = 1002
    }

    /**
     * dagger.Lazy defers getting the DAO until get() is called, which happens only in the Wi-Fi
     * branch.
     */
    @Inject
    lateinit var wifiNetworkDao: dagger.Lazy<WifiNetworkDao>

    @Inject
    lateinit var vyprPreferences: VyprPreferences

    @Inject
    lateinit var stateMachine: StateMachine

    @Inject
    lateinit var globalStateManager: GlobalStateManager

    /**
     * The O+ start-command work and the Wi-Fi checks both run in this scope, and onDestroy here
     * does not cancel either of them.
     */
    @Inject
    lateinit var coroutineScope: CoroutineScope

    @Inject
    lateinit var networkConnectivity: VpnConnectionMonitor

    @Inject
    lateinit var connectionLogger: ConnectionLogger

    /**
     * ConnectivityBroadcastHandler starts this service with startService/startForegroundService,
     * which a JobIntentService ignores from Android O on (there it runs only enqueued work), so the
     * started intent is handled here off the main thread, as enqueued work would be.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Below Android O the superclass handles the start as before.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return super.onStartCommand(intent, flags, startId)
        coroutineScope.launch(Dispatchers.IO) {
            // onHandleWork needs a non-null Intent and never reads its contents, so an empty
            // Intent takes the place of a null one.
            onHandleWork(intent ?: Intent())
            // stopSelf(startId) stops the service only if no newer start has arrived, so a later
            // broadcast's work is not cut short.
            stopSelf(startId)
        }
        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // it is killed.
        return START_NOT_STICKY
    }

    override fun onHandleWork(intent: Intent) {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no active network, and that null passes into
        // getNetworkKey and into every branch check below.
        val networkInfo = connectivityManager.activeNetworkInfo

        val ssid = BrowserLauncher.getWifiSsid(this)
        val currentState = BrowserLauncher.getNetworkKey(ssid, networkInfo)

        // Reads the stored key synchronously; on Android O and later this already runs on an IO
        // thread.
        val previousState = runBlocking { vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.NetworkInfoKey) }

        // Kotlin == is null-safe, so equal keys, including both null, end the work here.
        if ((previousState == null && currentState == null) ||
            (previousState != null && previousState == currentState) ||
            (currentState == previousState)
        ) {
            // The network key has not changed since the last handled broadcast
            Logger.log.debug("connection broadcast: Aborting update since we already handled it")
            return
        }
        val description = if (networkInfo != null && !TextUtils.isEmpty(ssid)) {
            "Connected network updated to $ssid"
        } else {
            "Disconnected from network"
        }

        // The event is logged only for a real change, because the repeat case returned above.
        connectionLogger.logConnectionEvent(ConnectionEvent(
            time = System.currentTimeMillis(),
            cause = description,
            name = "Connectivity change"
        ))

        // The key is saved before any branch runs, so a repeated broadcast for the same network
        // stops at the check above even while the connect work below is still pending.
        runBlocking {
            // A null key is saved as an empty string, which the later TextUtils.isEmpty and
            // isNullOrEmpty checks of previousState treat the same as null.
            vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.NetworkInfoKey,
                BrowserLauncher.getNetworkKey(ssid, networkInfo) ?: "")
        }

        if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected) {
            Logger.log.debug("UntrustedWifi: verified connection to wifi")
            val wifiNetworkDao = wifiNetworkDao.get()
            val preferences = vyprPreferences

            // The checks run in a launched coroutine, so onHandleWork, and on O+ stopSelf, can
            // return before they finish.
            coroutineScope.launch {
                var processed = false

                // Untrusted Wifi Check
                if (preferences.isPwpTurnedOn()) {
                    val ssidWithQuotes = BrowserLauncher.toSsidKey(ssid)
                    // A null SSID key is looked up as an empty string.
                    val wifiCount = wifiNetworkDao.findBySsid(ssidWithQuotes ?: "")

                    // No DAO entry for the SSID is treated as untrusted, and processed stops the
                    // resume logic below from sending a second connect.
                    if (wifiCount == null) {
                        Logger.log.debug("UntrustedWifi: wifi is not trustworthy, triggering VPN connection")
                        processed = true
                        launch(Dispatchers.Main) {
                            Logger.log.info("UntrustedWifi: Connecting VPN due to untrusted wifi")

                            // Connect
                            try {
                                // startService can throw IllegalStateException when the app may
                                // not start services from the background, so the error is logged
                                // instead of crashing.
                                startService(NotificationActionService.createAutoconnectIntent(
                                        this@NetworkTestService, AutoconnectEvent.TRIGGER_CONNECT_WIFI))
                            } catch (e: IllegalStateException) {
                                Logger.log.error(e)
                            }
                        }
                    }
                }

                // Don't process reconnect auto connect if we already are doing untrusted WiFi code
                if (!processed && TextUtils.isEmpty(previousState)) {

                    val autoReconnectPaused = preferences.isAutoReconnectPaused()
                    val autoConnectPaused = preferences.isAutoConnectPaused()
                    // A paused reconnect takes precedence. Example: both flags paused and
                    // isAutoReconnectOn true sends only RECONNECT_CONNECT, and autoConnectPaused
                    // stays true.
                    if (autoReconnectPaused && preferences.isAutoReconnectOn()) {
                        Logger.log.debug("UntrustedWifi: triggering VPN connection for 'paused reconnect'")
                        // The flag is cleared before the start request, so a later network change
                        // does not send it again.
                        preferences.setAutoReconnectPaused(false)
                        launch(Dispatchers.Main) {
                            Logger.log.debug("Send connect Command")
                            try {
                                startService(NotificationActionService.createAutoconnectIntent(
                                        this@NetworkTestService, AutoconnectEvent.RECONNECT_CONNECT))
                            } catch (e: IllegalStateException) {
                                Logger.log.error(e)
                            }
                        }
                    } else if (autoConnectPaused && preferences.isAutoReconnectOn()) {
                        Logger.log.debug("UntrustedWifi: triggering VPN connection for 'paused auto connect'")
                        preferences.setAutoConnectPaused(false)
                        launch(Dispatchers.Main) {
                            try {
                                startService(NotificationActionService.createAutoconnectIntent(
                                        this@NetworkTestService, AutoconnectEvent.BOOT_CONNECT))
                            } catch (e: IllegalStateException) {
                                Logger.log.error(e)
                            }
                        }
                    }
                }
            }
        } else if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_MOBILE
            && networkInfo.isConnected) {
            Logger.log.debug("UntrustedWifi: verified connection to cell")
            // processCellularNetwork suspends, so runBlocking keeps it on the calling thread and
            // lets it finish before onHandleWork returns.
            runBlocking {
                processCellularNetwork(previousState)
            }
        } else if (!networkConnectivity.isNetworkAvailable()) {
            val connected = globalStateManager.connectionState.value.state
            // Only an established or trigger-connected VPN gets NETWORK_CONNECTION_LOST, and
            // disconnectIfDisconnected is then checked either way.
            if (connected == ConnectionState.CONNECTED || connected == ConnectionState.TRIGGER_CONNECTED) {
                Logger.log.info("UntrustedWifi: Ending VPN connection because there is no network")
                stateMachine.sendStateEvent(StateMachine.StateEvent.NETWORK_CONNECTION_LOST, null)
            }
            disconnectIfDisconnected()

        } else {
            disconnectIfDisconnected()
            Logger.log.debug("UntrustedWifi: verified connection to other network method")
        }
    }

    /**
     * Applies the Wi-Fi branch's resume rules to cellular without any trust check, and calls
     * startService directly on the calling thread instead of on Dispatchers.Main.
     */
    private suspend fun processCellularNetwork(previousState: String?) {
        Logger.log.debug("processing cell network")
        // A non-empty stored key means the device came from another network, so nothing is
        // resumed.
        if (!previousState.isNullOrEmpty()) {
            Logger.log.debug("skipped startService with connectOnCell: connect on cellular")
        } else {

            val autoReconnectPaused = vyprPreferences.isAutoReconnectPaused()
            val autoConnectPaused = vyprPreferences.isAutoConnectPaused()

            // if previous network was disconnected
            if (autoReconnectPaused && vyprPreferences.isAutoReconnectOn()) {
                vyprPreferences.setAutoReconnectPaused(false)
                Logger.log.debug("Send connect Command")
                try {
                    startService(NotificationActionService.createAutoconnectIntent(this, AutoconnectEvent.RECONNECT_CONNECT))
                } catch (e: IllegalStateException) {
                    Logger.log.error(e)
                }
            } else if (autoConnectPaused && vyprPreferences.isAutoReconnectOn()) {
                vyprPreferences.setAutoConnectPaused(false)
                try {
                    startService(NotificationActionService.createAutoconnectIntent(this, AutoconnectEvent.BOOT_CONNECT))
                } catch (e: IllegalStateException) {
                    Logger.log.error(e)
                }
            }
        }

    }

    /**
     * Acts only when the state is already DISCONNECTED, and sets it again with true and sub-state
     * NONE.
     */
    private fun disconnectIfDisconnected() {
        val connected = globalStateManager.connectionState.value.state
        if (connected == ConnectionState.DISCONNECTED) {
            Logger.log.info("UntrustedWifi: Ending VPN connection because there is no network")
            globalStateManager.setVpnConnectionState(ConnectionState.DISCONNECTED, true, ConnectionSubState.NONE)
        }
    }

    /**
     * Work started in coroutineScope is not cancelled here and may still be running after the
     * service is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.log.debug("onDestroy")
    }

}
