/*
 * Reports a snapshot of the user's VPN settings as one analytics event, run in the background by
 * WorkManager. The companion's scheduler enqueues a unique periodic request named after this
 * class. Each run of doWork checks the login state, reads the current preference values, builds a
 * single "Settings Status" event and hands it to the analytics manager. Runs for logged-out
 * accounts send nothing.
 */
package com.rallerex.vyprvpn.app.common.workers

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.mixpanel.MixpanelEvent
import com.rallerex.vyprvpn.mixpanel.MixpanelManager
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.rallerex.vyprvpn.app.common.logging.Logger
import util.ProtocolNames
import java.util.concurrent.TimeUnit

/**
 * Worker that periodically reports the user's VPN settings to Mixpanel.
 */
class SettingsStatusWorker(
    context: Context,
    params: WorkerParameters,
    private val preferences: VyprPreferences,
    private val accountManager: AccountManager,
    private val mixpanelManager: MixpanelManager
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {

        Logger.log.debug("Start settings analytics event worker")

        // For periodic work, failure only ends this run; the next period still runs, so reporting
        // resumes once the user logs in.
        if (!accountManager.isLoggedIn()) {
            return Result.failure()
        }

        val currentProtocol = preferences.getCurrentProtocol()
        // Turns the stored protocol value into the name string sent under the "protocol" key.
        val customProtocol = ProtocolNames.getProtocolName(currentProtocol, 1)

        // Any dns type other than 1 is reported as false.
        val dnsType = preferences.getDnsType()
        // vyprdns is being used if selection is set to 1
        val vyprDNS = dnsType == 1

        // The event name and property keys are the strings the analytics side receives, so
        // renaming them changes the reported data.
        val builder = MixpanelEvent.Builder("Settings Status")
        builder.addBoolean("auto reconnect", preferences.isAutoReconnectOn())
        builder.addBoolean("connect on boot", preferences.isConnectOnAndroidStart())
        builder.addBoolean("connect on untrusted wifi", preferences.isPwpTurnedOn())
        builder.addProperty("protocol", customProtocol)
        builder.addBoolean("VyprDNS", vyprDNS)
        builder.addBoolean("content blocking", preferences.isBlockMaliciousSitesEnabled())
        builder.addBoolean("kill switch", preferences.isKillSwitchEnabled())
        builder.addBoolean("per app", preferences.isCpaTurnedOn())

        // log event
        mixpanelManager.sendEvent(
            MixpanelEvent(builder)
        )

        // Success is returned whatever sendEvent does, because its outcome is not checked here.
        return Result.success()
    }

    companion object {

        /**
         * Enqueueing runs on the IO dispatcher, and the call returns WorkManager's Operation for
         * the enqueue.
         */
        suspend fun scheduleSettingsStatusEvent(context: Context) =
            withContext(Dispatchers.IO) {
                // A run waits until a network is connected and the battery is not low.
                val connectedConstraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .build()

                // Runs every 12 hours, the first one 60 minutes after enqueueing; with linear
                // backoff, retry n waits n×15 minutes.
                val settingsStatusPeriodicRequest = PeriodicWorkRequest.Builder(
                    SettingsStatusWorker::class.java,
                    12L,
                    TimeUnit.HOURS
                )
                    .addTag(SettingsStatusWorker::class.java.name)
                    .setInitialDelay(60L, TimeUnit.MINUTES)
                    .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        15L,
                        TimeUnit.MINUTES
                    )
                    .setConstraints(connectedConstraints)
                    .build()

                // KEEP ignores this request when work with this name already exists, so repeated
                // calls keep the existing schedule and settings.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    SettingsStatusWorker::class.java.name,
                    ExistingPeriodicWorkPolicy.KEEP,
                    settingsStatusPeriodicRequest
                )
            }
    }
}
