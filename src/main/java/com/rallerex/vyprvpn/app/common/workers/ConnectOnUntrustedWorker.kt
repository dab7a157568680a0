/*
 * Runs as a WorkManager coroutine job that restarts untrusted-Wi-Fi monitoring only while the VPN
 * is disconnected. It reads the connection state from GlobalStateManager. If
 * ConnectOnUntrustedWifiService is not already running, it calls that service's updatePeriodicWork
 * with the injected AccountManager and VyprPreferences.
 */
package com.rallerex.vyprvpn.app.common.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.service.ConnectOnUntrustedWifiService
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.app.common.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util2.BrowserLauncher

class ConnectOnUntrustedWorker(
    private val context: Context,
    params: WorkerParameters,
    private val globalStateManager: GlobalStateManager,
    private val accountManager: AccountManager,
    private val vyprPreferences: VyprPreferences
) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        Logger.log.info("ConnectOnUntrustedWorker started")
        // Any state other than DISCONNECTED ends the run early as a success, so WorkManager does
        // not retry it.
        if (globalStateManager.connectionState.value.state != ConnectionState.DISCONNECTED) {
            Logger.log.info("Status is not disconnected, ${globalStateManager.connectionState.value.state}")
            return Result.success()
        }
        // isServiceRunning is an extension declared in BrowserLauncher, brought into scope here by
        // with.
        val connectOnWifiRunning = with(BrowserLauncher) {
            context.isServiceRunning(ConnectOnUntrustedWifiService::class.java)
        }

        if (connectOnWifiRunning) {
            Logger.log.info("ConnectOnUntrustedWifiService is running")
        } else {
            Logger.log.info("ConnectOnUntrustedWifiService startOrStopListeningForNetworkChange")
            // CoroutineWorker runs doWork on Dispatchers.Default by default, so this call is moved
            // to the main thread.
            withContext(Dispatchers.Main) {
                ConnectOnUntrustedWifiService.updatePeriodicWork(
                    context, accountManager, vyprPreferences, false
                )
            }
        }
        // Both branches report success, so this worker never asks WorkManager for a retry.
        return Result.success()
    }
}
