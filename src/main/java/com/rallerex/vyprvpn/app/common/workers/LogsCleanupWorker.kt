/*
 * Deletes connection, OpenVPN and WireGuard event records on the IO dispatcher, using one time
 * cutoff for all three. It logs any exception and asks WorkManager to retry.
 */
package com.rallerex.vyprvpn.app.common.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.wireguard.ConnectionEventDao
import app.wireguard.OpenVpnEventDao
import app.wireguard.WireGuardVpnEventDao
import com.rallerex.vyprvpn.app.common.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

class LogsCleanupWorker(
    context: Context,
    params: WorkerParameters,
    private val connectionEventDao: ConnectionEventDao,
    private val openVpnEventDao: OpenVpnEventDao,
    private val wireGuardVpnEventDao: WireGuardVpnEventDao
) : CoroutineWorker(context, params) {

    companion object {
        val RETENTION_MILLIS = TimeUnit.DAYS.toMillis(7)
        const val DEFAULT_ATTEMPT = 0
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            try {
                val now = System.currentTimeMillis()
                // For example, now = 1,000,000,000 ms minus 604,800,000 ms (seven days) gives a
                // cutoff of 395,200,000.
                val cutoff = now - RETENTION_MILLIS
                connectionEventDao.deleteOlderThan(cutoff)
                openVpnEventDao.deleteOlderThan(cutoff)
                // The three deletes run one after another. If a later one throws, the earlier
                // deletes stay done, and the retry repeats all three with a fresh cutoff.
                wireGuardVpnEventDao.deleteOlderThan(cutoff)
                
                Result.success()
            } catch (e: Exception) {
                Logger.log.error(e)
                Result.retry()
            }
        }
    }
}
