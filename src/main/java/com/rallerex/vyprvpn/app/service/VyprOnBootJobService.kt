/*
 * Boot-time work that acts only for a logged-in account. It clears the stored network info, may
 * ask BusinessLogicUi for a boot auto-connect, and starts the untrusted-Wi-Fi feature when it
 * should run. After a 500 ms pause it calls connectLocalVpnIfEnabled. The feature decision is made
 * once and reused for both the auto-connect choice and the service start.
 */
package com.rallerex.vyprvpn.app.service

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.AppConstants
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.utils.sleepCoroutineSafety
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import com.rallerex.vyprvpn.app.common.logging.Logger

@AndroidEntryPoint
class VyprOnBootJobService : Hilt_VyprOnBootJobService() {

    @Inject
    lateinit var vyprPreferences: VyprPreferences

    @Inject
    lateinit var accountManager: AccountManager

    @Inject
    lateinit var businessLogicUi: BusinessLogicUi

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.info("Started work. onStartCommand. intent is $intent")
        // This override only adds logging; the superclass decides the return value.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onHandleWork(intent: Intent) {
        Logger.info("Started work. onHandleWork. intent is $intent")
        // Without a logged-in account nothing else runs, including the local VPN call at the end.
        if (!runBlocking{accountManager.isLoggedIn(false)}) {
            return
        }
        // The stored network info is cleared before any of the connect decisions below.
        runBlocking {
            // Resets the stored network info
            vyprPreferences.setDataStoreValue(
                VyprPreferences.PreferenceKey.NetworkInfoKey,
                "",
            )
        }
        val connManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // This is computed once, and it may also turn PWP off and stop its service when the
        // permission check fails.
        val isNeedToRunCuw =
            ConnectOnUntrustedWifiService.isFeatureNeedRun(application, accountManager, vyprPreferences)
        //auto connect logic
        if (runBlocking { vyprPreferences.isConnectOnAndroidStart() }) {
            // When the feature will run and Wi-Fi or mobile is connected or connecting, no boot
            // connect is requested. Otherwise, including when connManager is null, BOOT_CONNECT is
            // sent.
            if (isNeedToRunCuw &&
                    (
                        connManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnectedOrConnecting == true ||
                            connManager?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.isConnectedOrConnecting == true
                        )
                ) {
                } else {
                    Logger.info("On boot connection started")
                    businessLogicUi.handleExternalAutoconnectEvent(AppConstants.AutoconnectEvent.BOOT_CONNECT)
                }
        }
        if (isNeedToRunCuw) {
            Logger.info("UntrustedWifi: Starting to listen for network change from boot receiver")
            // With forceClose false, the service starts and the worker is scheduled only if
            // isFeatureNeedRun passes again inside updatePeriodicWork.
            ConnectOnUntrustedWifiService.updatePeriodicWork(applicationContext, accountManager, vyprPreferences, false)
        }
        // Pauses 500 ms before the local VPN step.
        sleepCoroutineSafety(500)
        businessLogicUi.connectLocalVpnIfEnabled()
    }
}
