/*
 * Fetches a versions file from the network repository and stores it as JSON in preferences, run as
 * a WorkManager coroutine job. The companion enqueues it as a unique periodic job every 20 hours
 * that needs a connected network, or as a unique one-shot job with no network constraint. The
 * worker returns retry when the monitor reports no network, success after the preference write,
 * and failure when the fetch or the write throws.
 */
package com.rallerex.vyprvpn.app.common.workers

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.repository.apimodel.VersionsFile
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.google.gson.Gson
import app.util2.VpnConnectionMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.rallerex.vyprvpn.app.common.logging.Logger
import java.util.concurrent.TimeUnit

class UpdatesListWorker(
    context: Context,
    params: WorkerParameters,
    private val vyprPreferences: VyprPreferences,
    private val networkRepository: NetworkRepository,
    private val networkConnectivity: VpnConnectionMonitor
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): ListenableWorker.Result = try {
        Logger.debug("ForceUpdate: has started")

        // Provide immediate return before executing any functionality if network is not available
        if (!networkConnectivity.isNetworkAvailable()) {
            // Retry hands the delay to the request's backoff: linear 15 minutes for the periodic
            // job, and exponential from 10 seconds for the one-shot job, giving 10 s, 20 s, 40 s.
            ListenableWorker.Result.retry()
        } else {
            // The versions file is fetched and written only after the network check passes.
            val versionFile: VersionsFile = networkRepository.getVersionsFile()
            // save version info in preferences
            vyprPreferences.setDataStoreValue(
                VyprPreferences.PreferenceKey.VersionsFile,
                Gson().toJson(versionFile)
            )
            ListenableWorker.Result.success()
        }
    } catch (e: Exception) {
        Logger.error(e)
        // A thrown exception ends this run as failure, not retry, so the backoff above does not
        // apply to it.
        ListenableWorker.Result.failure()
    }

    companion object {
        suspend fun startPeriodicWork(application: VpnApplication) = withContext(Dispatchers.IO) {
            Logger.debug("ForceUpdate: registered for periodic work")
            // Define constraints required by request, in this case a connected network
            val constraints = Constraints(
                requiredNetworkType = NetworkType.CONNECTED
            )

            // 20 hours is well above WorkManager's 15-minute floor for periodic work.
            val request = PeriodicWorkRequestBuilder<UpdatesListWorker>(20, TimeUnit.HOURS)
                .addTag("UpdatesListWorker")
                .setConstraints(constraints)
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    15, TimeUnit.MINUTES
                )
                .build()

            // With REPLACE, each call cancels any pending periodic job under this name, so its
            // 20-hour schedule starts again from this call.
            WorkManager.getInstance(application).enqueueUniquePeriodicWork(
                "UpdatesListWorker",
                ExistingPeriodicWorkPolicy.REPLACE,
                request
            )
        }

        suspend fun startOneshotWork(context: Context) = withContext(Dispatchers.IO) {
            val request = OneTimeWorkRequestBuilder<UpdatesListWorker>()
                .addTag("UpdatesListWorker")
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    10000, TimeUnit.MILLISECONDS
                )
                .build()

            // The fully qualified class name differs from the periodic job's plain
            // "UpdatesListWorker" name, so the two jobs never replace each other.
            WorkManager.getInstance(context).enqueueUniqueWork(
                UpdatesListWorker::class.java.name,
                ExistingWorkPolicy.REPLACE,
                request
            )
        }
    }
}
