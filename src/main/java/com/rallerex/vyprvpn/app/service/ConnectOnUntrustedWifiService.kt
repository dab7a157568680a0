/*
 * Runs a foreground service that posts an ongoing high-priority notification and announces its
 * start with a broadcast limited to this package. Companion helpers decide whether the feature
 * should run, and then start or stop it. isFeatureNeedRun needs both the preference check in
 * checkedPwpStateWithPermissions and a logged-in account. updatePeriodicWork uses that answer, or
 * a forced close, to either stop the service and cancel the unique periodic work, or start the
 * service and enqueue a 30-minute ConnectOnUntrustedWorker. The permission check can itself call
 * updatePeriodicWork with forceClose set, which skips the feature check and so does not loop back
 * into it.
 */
package com.rallerex.vyprvpn.app.service

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.workers.ConnectOnUntrustedWorker
import com.rallerex.vyprvpn.app.service.notifications.VyprNotificationManager
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import com.rallerex.vyprvpn.app.common.logging.Logger
import app.util2.BrowserLauncher

@AndroidEntryPoint
class ConnectOnUntrustedWifiService : Hilt_ConnectOnUntrustedWifiService() {

    @Inject
    lateinit var vyprNotifications: VyprNotificationManager

    @Inject
    lateinit var vyprPreferences: VyprPreferences

    @Inject
    lateinit var accountManager: AccountManager

    /**
     * This is a started-only service: binding is not supported, so null is returned.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.info("onStartCommand, intent is $intent")
        val context = applicationContext
        // When this check fails, the method goes straight to the return, so no notification is
        // posted and startForeground is not called here.
        if (isFeatureNeedRun(context,accountManager,vyprPreferences)) {
            // The strings and the tap PendingIntent come from the notification manager's
            // application context, not the service's own context.
            val notificationContext = vyprNotifications.application
            val title = notificationContext.getString(R.string.cuw_notification_title)
            val text = notificationContext.getString(R.string.cuw_notification_text)
            val contentIntent = vyprNotifications.navigationComponentProvider.getMainActivityPendingIntent(notificationContext)
            val bigTextStyle =
                NotificationCompat.BigTextStyle()
                    .bigText(text)
            // The "network_status" channel is not created in this service, so on API 26 and later
            // it must already be registered before this runs.
            NotificationCompat.Builder(notificationContext, "network_status").run {
                setContentTitle(title)
                setContentText(text)
                setSmallIcon(R.drawable.ic_cuw_notification)
                setContentIntent(contentIntent)
                // Ongoing keeps the user from swiping the notification away while the service is
                // in the foreground.
                setOngoing(true)
                setStyle(bigTextStyle)
                setTicker(title)
                setCategory(Notification.CATEGORY_SERVICE)
                // setPriority only matters before API 26; on newer devices the channel's
                // importance decides.
                setPriority(Notification.PRIORITY_HIGH)
            }.let {
                //create a notification and put the service in to foreground
                val notification = it.build()
                    // From API 34 a foreground service type must be passed, and the special-use
                    // type must also be declared for this service in the manifest.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        this@ConnectOnUntrustedWifiService.startForeground(
                            SERVICE_ID,
                            notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                        )
                    } else {
                        startForeground(SERVICE_ID, notification)
                    }
            }
            //when PWP is being turned on send a broadcast to inform that it has started
            val broadcastIntent = Intent("com.rallerex.vyprvpn.app.PWP.started")
            // Setting the package keeps the broadcast from reaching receivers in other apps.
            broadcastIntent.setPackage(applicationContext.packageName)
            sendBroadcast(broadcastIntent)
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the check and notification run again.
        return Service.START_REDELIVER_INTENT
    }

    companion object {
        /**
         * This value is written to CyneRoTurnedOn when the required permission is missing.
         */
        private const val defaultState = false
        /**
         * The same notification id is used by both startForeground branches, and it must be
         * non-zero.
         */
        const val SERVICE_ID: Int = 2

        /**
         * Returns the stored PWP flag after possibly turning something off. Only on API 29 and
         * later, with PWP on and BrowserLauncher.hasRequiredPermission returning false, is
         * CyneRoTurnedOn written false and the service force-closed. Below API 29 the stored flag
         * is returned unchanged.
         */
        fun checkedPwpStateWithPermissions(
            context: Context,
            accountManager: AccountManager,
            vyprPreferences: VyprPreferences,
        ): Boolean {
            // runBlocking makes the caller wait until the preference reads and writes finish, even
            // when the caller is on the main thread.
            return runBlocking {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    if (vyprPreferences.isPwpTurnedOn()) {
                        if (!BrowserLauncher.hasRequiredPermission(context)) {
                            // Writing false and then calling updatePeriodicWork with forceClose
                            // true stops a running service and cancels the worker, without
                            // re-entering this check.
                            vyprPreferences.setDataStoreValue(
                                VyprPreferences.PreferenceKey.CyneRoTurnedOn,
                                defaultState,
                            )
                            //call cuw renewal
                            updatePeriodicWork(context, accountManager, vyprPreferences,true)
                        }
                    }
                }
                // The flag is read again rather than reusing the earlier value, so any change made
                // by the block above is reflected.
                return@runBlocking vyprPreferences.isPwpTurnedOn()
            }
        }

        /**
         * Returns true only when the PWP check passes and the account is logged in. Because &&
         * short-circuits, isLoggedIn is not called when the first check returns false.
         */
        fun isFeatureNeedRun(
            context: Context,
            accountManager: AccountManager,
            vyprPreferences: VyprPreferences,
        ): Boolean {
            return runBlocking {
                checkedPwpStateWithPermissions(context, accountManager, vyprPreferences) &&
                    accountManager.isLoggedIn(false)
            }
        }

        /**
         * forceClose true, or a failing isFeatureNeedRun, takes the stop branch. Otherwise the
         * service is started and the periodic worker is scheduled again.
         */
        fun updatePeriodicWork(
            context: Context,
            accountManager: AccountManager,
            vyprPreferences: VyprPreferences,
            forceClose: Boolean,
        ) {
            Logger.info("Call to PWP service forceClose is $forceClose")
            val cuwService =
                Intent(context, ConnectOnUntrustedWifiService::class.java)
            try {
                if (forceClose ||
                    !isFeatureNeedRun(
                        context,
                        accountManager,
                        vyprPreferences
                    )
                ) {
                    // Both stopping and cancelling are skipped when
                    // BrowserLauncher.isServiceRunning reports that the service is not running.
                    if (BrowserLauncher.isServiceRunning(context, ConnectOnUntrustedWifiService::class.java)) {
                        context.stopService(cuwService)
                        Logger.info("ConnectOnUntrustedWorker: works removed")
                        WorkManager.getInstance(context)
                            .cancelUniqueWork("ConnectOnUntrustedWorker")
                    }
                } else {
                    //trigger PWP service
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // On API 26 and later, a service started this way has to call
                        // startForeground within a few seconds.
                        context.startForegroundService(cuwService)
                    } else {
                        context.startService(cuwService)
                    }

                    Logger.info("ConnectOnUntrustedWorker: registered for periodic work")
                    // The worker runs every 30 minutes, and the first run is also delayed 30
                    // minutes: enqueued at 10:00, it first runs no earlier than 10:30.
                    val retryRequest = PeriodicWorkRequest.Builder(
                        ConnectOnUntrustedWorker::class.java,
                        30,
                        TimeUnit.MINUTES
                    ).setInitialDelay(30, TimeUnit.MINUTES).addTag("ConnectOnUntrustedWorker").build()
                     // REPLACE cancels any work already under this name, so each call restarts the
                     // 30-minute initial delay.
                     WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                         "ConnectOnUntrustedWorker",
                         ExistingPeriodicWorkPolicy.REPLACE, retryRequest)
                }
            } catch (e: IllegalArgumentException) {
                // Only IllegalArgumentException and SecurityException from starting the service or
                // from WorkManager are logged and swallowed; other exceptions propagate.
                Logger.error(e)
            } catch (e: SecurityException) {
                Logger.error(e)
            }
        }
    }
}
