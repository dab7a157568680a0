package com.rallerex.vyprvpn.app

import android.app.NotificationManager
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.RemoteException

import androidx.appcompat.app.AppCompatDelegate
import androidx.work.BackoffPolicy
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.impl.WorkManagerImpl

import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.rallerex.vyprvpn.app.common.ConnectionStateHandler
import com.rallerex.vyprvpn.app.migration.MigrationHelper
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import storage.WifiNetworksRepository
import com.rallerex.vyprvpn.app.common.MixPanelManager
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseWrapper
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.analytics.SentryManager
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger
import com.rallerex.vyprvpn.app.common.util.ConnectivityBroadcastReceiver
import com.rallerex.vyprvpn.app.common.workers.LogsCleanupWorker
import com.rallerex.vyprvpn.app.common.workers.SettingsStatusWorker
import com.rallerex.vyprvpn.app.common.workers.UpdatesListWorker
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicVpn
import com.rallerex.vyprvpn.app.service.notifications.VyprNotificationManager
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper
import com.rallerex.vyprvpn.mixpanel.MixpanelManager
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

import dagger.hilt.android.HiltAndroidApp

import io.sentry.android.core.performance.AppStartMetrics

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import app.events.ConnectionEvent

import dagger.Lazy
import androidx.hilt.work.HiltWorkerFactory
import io.sentry.Sentry
import timber.log.Timber

@Suppress("unused")
@HiltAndroidApp
class VpnApplication : Hilt_VpnApplication(), Configuration.Provider {
    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var sentryManager: SentryManager
    @Inject lateinit var mixpanelManagerLazy: Lazy<MixpanelManager>
    @Inject lateinit var businessLogicVpnLazy: Lazy<BusinessLogicVpn>
    @Inject lateinit var connectionStateHandlerLazy: Lazy<ConnectionStateHandler>
    @Inject lateinit var vyprNotificationManagerLazy: Lazy<VyprNotificationManager>
    @Inject lateinit var globalStateManager: GlobalStateManager
    @Inject lateinit var connectionLogger: ConnectionLogger
    @Inject lateinit var vyprPreferences: VyprPreferences
    @Inject lateinit var appCoroutineScope: CoroutineScope
    @Inject lateinit var serversRepositoryLazy: Lazy<ServersRepository>

    // The older app's members: its classes (frontend/, datamodel/, service/apicalls,
    // ...) reach the application through these. Each is made on first use.

    /** UserSettingsWrapper's in-memory copy of the encrypted password (its don't-save mode). */
    var password: String? = null

    @JvmField val appSettings = AppSettings(this)

    /** The same settings, under the other name the older screens read them by. */
    @JvmField val settings = appSettings

    private val legacyMixPanel by lazy { MixPanelManager(this) }

    fun getUserSettingsWrapper(): UserSettingsWrapper = UserSettingsWrapper.getInstance(this)

    fun getDatabaseWrapper(): DatabaseWrapper = DatabaseWrapper.getInstance(this)

    fun getBusinessLogic(): BusinessLogic = BusinessLogic.getInstance(this)

    fun getMixPanelManager(): MixPanelManager = legacyMixPanel

    /** Signed-in state of the older screens (the same object under both names). */
    @JvmField val accountState = com.rallerex.vyprvpn.app.service.controller.AccountState()
    @JvmField val userManager = accountState

    @JvmField val vpnController = com.rallerex.vyprvpn.app.service.controller.VpnController()

    /** The connection state as the older screens read it, kept up to date from onCreate on. */
    @JvmField val connectionStatus = com.rallerex.vyprvpn.app.service.controller.ServiceState()
    @JvmField val backend = com.rallerex.vyprvpn.app.service.controller.Backend(vpnController, connectionStatus)
    @JvmField val vpnManager = com.rallerex.vyprvpn.app.service.controller.VpnManager(connectionStatus)
    @JvmField val serverManager = vpnManager.serverManager

    /** The older screens' account and service controllers and the main screen's services. */
    @JvmField val accountController = com.rallerex.vyprvpn.app.service.controller.AccountController(connectionStatus, vpnManager)
    @JvmField val serviceController = com.rallerex.vyprvpn.app.service.controller.ServiceController(
        accountController, connectionStatus, accountController.feedbackService)
    @JvmField val services = com.rallerex.vyprvpn.app.service.controller.Services(
        this, appSettings, connectionStatus, serviceController)

    @JvmField val appComponents = com.rallerex.vyprvpn.app.service.controller.AppComponents(appSettings)

    /** The connection as the older widgets show it. */
    @JvmField val component = com.rallerex.vyprvpn.app.service.state.VpnComponent()

    /** DNS settings of the older screens (kept with the other settings). */
    @JvmField val dataManager = appSettings

    /** The older screens' analytics, under the three names they use. */
    @JvmField val analytics = com.rallerex.vyprvpn.app.common.analytics.AnalyticsTracker()
    @JvmField val analyticsTracker = analytics
    @JvmField val analyticsManager = analytics

    /** When the user leaves the app (a root screen is destroyed), the queued events are sent. */
    @JvmField val exitHandler = com.rallerex.vyprvpn.app.common.config.lifecycle.ExitHandler { analytics.flush() }

    /** Sends the queued event batch after a delay; screens restart it when they pause. */
    @JvmField var timer = java.util.Timer()

    fun startTimer(delayMs: Long) {
        timer.schedule(object : java.util.TimerTask() {
            override fun run() = analytics.flush()
        }, delayMs)
    }

    /** Puts the batch send off again by the batch delay. */
    fun rescheduleLogBatch() {
        timer.cancel()
        timer = java.util.Timer()
        startTimer(LOG_BATCH_DELAY_MS)
    }

    /**
     * Adds the installed apps the per-app list does not hold yet (with the per-app default), so
     * that the per-app screen's query lists every app.
     */
    fun prepareDatabase() {
        val databaseWrapper = getDatabaseWrapper()
        for (info in packageManager.getInstalledApplications(0)) {
            if (databaseWrapper.getAppNameForPackageName(info.packageName).isEmpty()) {
                databaseWrapper.addNewlyInstalledAppToPerAppList(info.packageName)
            }
        }
    }

    /** The older server list's query of the servers. */
    fun getPerAppQuery(): com.rallerex.vyprvpn.app.datamodel.database.PerAppQuery =
        com.rallerex.vyprvpn.app.datamodel.database.PerAppQuery.SERVERS

    /** Universal Image Loader with its default configuration, set up on first use. */
    fun getImageLoader(): ImageLoader {
        val imageLoader = ImageLoader.getInstance()
        if (!imageLoader.isInited) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this))
        }
        return imageLoader
    }

    /**
     * Workers are created through the injected workerFactory, so they receive their dependencies.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    /**
     * The instance is set as soon as the app has its context: manifest receivers (the older widget
     * providers) may be made before onCreate and read it in their constructors.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        instance = this
    }

    override fun onCreate() {
        instance = this
        // Suggested startup: add these 2 lines as early in App's onCreate
        AppStartMetrics.onApplicationCreate(this)
        // Hilt injects the @Inject fields in super.onCreate(), so none of them may be touched
        // before this line.
        super.onCreate()
        connectionStatus.observe(globalStateManager)
        component.connectionInfo.observe(globalStateManager)

        sentryManager.init()

        // The older app's databases, where they are still on the device, are copied into Room.
        if (getDatabasePath("newVpnDB").exists() || getDatabasePath("moneyloggerdb").exists()) {
            MigrationHelper(this, serversRepositoryLazy.get(), PerAppRepository(this), WifiNetworksRepository(this), appCoroutineScope).migrate()
        }

        // set up notification channels for informing user of VPN connection state while the service is running
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                VyprNotificationManager.ChannelCreator.createNotificationChannel(
                    this,
                    "connection_status_channel",
                    getString(R.string.channel_name_connection_status),
                    getString(R.string.channel_description_connection_status),
                )
                VyprNotificationManager.ChannelCreator.createNotificationChannel(
                    this,
                    "network_status",
                    getString(R.string.channel_name_network_status),
                    getString(R.string.channel_description_network_status)
                )

                // Remove the old notification channel
                val notificationManager =
                    this.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                // The old channel is deleted only if it still exists.
                if (notificationManager != null &&
                    notificationManager.getNotificationChannel(
                        "connection_status"
                    ) != null
                ) {
                    notificationManager.deleteNotificationChannel(
                        "connection_status"
                    )
                }
            } catch (ex: RemoteException) {
                // A RemoteException skips any remaining channel steps, but startup carries on.
                Timber.e(ex)
            }
        }

        // Reset the app widgets
        this.sendBroadcast(Intent("com.rallerex.vyprvpn.app.APPWIDGET_RESET"))

        // Register for network connectivity change
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction("com.rallerex.vyprvpn.app.PWP.started")
        // From Tiramisu on, RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions,
        // including the app-specific PWP one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                ConnectivityBroadcastReceiver(appCoroutineScope),
                intentFilter,
                RECEIVER_NOT_EXPORTED
            )
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            registerReceiver(ConnectivityBroadcastReceiver(appCoroutineScope), intentFilter)
        }
        // Log application startup
        connectionLogger.logConnectionEvent(
            ConnectionEvent(System.currentTimeMillis(), "Application start", null, null, null, null, null, null, null, null, null, null, 0)
        )

        // Listen to VPN connection state changes
        globalStateManager.connectionState.observeForever { state ->
            appCoroutineScope.launch {
                // A null state throws here, inside the launched coroutine, so the failure goes to
                // appCoroutineScope rather than to the observer. The handler is only created when
                // the first state arrives.
                connectionStateHandlerLazy.get().updateConnectionState(state!!)
            }
        }

        // Always use the dark theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

        val uiModeManager =
            (getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
        uiModeManager.nightMode = UiModeManager.MODE_NIGHT_YES

        // Send crash reports if crash occurred, then run the remaining startup tasks.
        appCoroutineScope.launch(Dispatchers.Main) {
            sendCrashReportsIfNecessary()
            delay(300)
            // The decompiled code observed globalStateManager.mainToServiceAction here with a
            // listener (listeners.InitialListener, kind 3) that is in neither the tree nor
            // GlobalStateManager, so nothing says what it did; it is left out.
            updateLatestVersionData()
            // Settings status events are analytics, sent only with Improve VyprVPN on.
            if (vyprPreferences.isImproveVyprVpnEnabled()) {
                SettingsStatusWorker.scheduleSettingsStatusEvent(this@VpnApplication)
            }
            enqueuePeriodicLogsCleanUp(this@VpnApplication)
        }

        // Suggested startup: add these 2 lines as late in your App's onCreate
        // method as practical to maximize the measured metrics
        AppStartMetrics.onApplicationPostCreate(this)
    }

    /**
     * Schedules the daily logs cleanup, replacing an already scheduled one.
     */
    private fun enqueuePeriodicLogsCleanUp(context: Context) {
        // The cleanup needs no network and is held back while the battery is low.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
            .setRequiresBatteryNotLow(true)
            .build()
        val request = PeriodicWorkRequest.Builder(LogsCleanupWorker::class.java, 1L, TimeUnit.DAYS)
            .setConstraints(constraints)
            .setInitialDelay(5L, TimeUnit.MINUTES)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5L, TimeUnit.MINUTES)
            .build()
        // This runs on every start. UPDATE keeps the single existing "LogsCleanupWorker" entry and
        // applies the new request to it instead of adding a second one.
        WorkManagerImpl.getInstance(context).enqueueUniquePeriodicWork(
            "LogsCleanupWorker",
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }

    /**
     * Android calls onTerminate only in emulated processes. On devices the process is killed
     * without it, so the flush in onTrimMemory is the one that normally runs.
     */
    override fun onTerminate() {
        mixpanelManagerLazy.get().flushEvents()
        Timber.d("ForceUpdate: works removed")
        WorkManagerImpl.getInstance(this).cancelAllWorkByTag("UpdatesListWorker")
        Timber.d("VyprLifecycle: onTerminate")
        super.onTerminate()
    }

    override fun onTrimMemory(level: Int) {
        mixpanelManagerLazy.get().flushEvents()
        Timber.d("VyprLifecycle: onTrimMemory, level is $level")
        super.onTrimMemory(level)
    }

    /**
     * If the last run crashed and the saved connection status is not 10,
     * reports a failed connection caused by the application crash.
     */
    suspend fun sendCrashReportsIfNecessary() {
        // A null result is treated like false, so nothing is reported.
        if (Sentry.isCrashedLastRun() == true) {
            val connectionReport = vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.OpenvpnLoggerState)
            // A missing ConnectionStatus becomes -1 and is reported as well; only a stored 10
            // skips the report. The elvis binds before !=.
            if (connectionReport ?: -1 != 10) {
                // Event 12, the FAILED report and event 10 are sent in this order on the same
                // BusinessLogicVpn instance.
                with(businessLogicVpnLazy.get()) {
                    setOpenVpnMixpanelState(12)
                    sendConnectionStartedMixpanelEvent(
                        MixpanelHelper.ConnectionResult.FAILED,
                        DebugMessage(DebugMessage.Message.APPLICATION_CRASH, "None", null, null, 12)
                    )
                    setOpenVpnMixpanelState(10)
                }
            }
        }
    }

    private suspend fun updateLatestVersionData() {
        UpdatesListWorker.startOneshotWork(this)
        UpdatesListWorker.startPeriodicWork(this)
    }

    companion object {
        /** The running application, for the code that reaches it statically (AppConstants). */
        @JvmStatic
        lateinit var instance: VpnApplication

        /** Debug logging of the older classes follows the build type. */
        @JvmField
        val DEBUG = BuildConfig.DEBUG

        /** The delay before the older screens' event batch is sent. */
        const val LOG_BATCH_DELAY_MS = 30_000L
    }
}
