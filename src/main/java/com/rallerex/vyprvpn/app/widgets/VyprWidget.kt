/*
 * Renders a home-screen widget that shows the VPN connection state and forwards taps to a
 * background worker. updateWidget reads TrafficStats2.connectionState and picks one of three
 * WidgetState objects. That object chooses the layout and fills in the server name, flag or status
 * text, using VyprPreferences obtained through a Hilt entry point. updateWidget then attaches two
 * broadcast PendingIntents aimed back at this provider and pushes the views to every instance.
 * When one of those broadcasts arrives, onReceive turns its action into a one-time WorkManager
 * request for VyprWidgetWorker carrying a widget_event string.
 */
package com.rallerex.vyprvpn.app.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.widget.RemoteViews
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.AppWidgetTarget
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.service.VyprWidgetWorker
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.runBlocking
import com.rallerex.vyprvpn.app.common.logging.Logger
import app.tasks.TrafficStats2
import dagger.hilt.EntryPoints

/**
 * Vypr VPN - Android Widget
 */
class VyprWidget : AppWidgetProvider() {

    companion object {

        /**
         * onReceive matches on these exact strings, so the actions set in updateWidget and the
         * cases in onReceive must keep using these constants.
         */
        private const val ACTION_WIDGET_VPN = "AppWidgetVpn"
        private const val ACTION_LAUNCH_APP = "AppWidgetAppLaunch"

        /**
         * Rebuilds the whole widget on each call, synchronously on the caller's thread, including
         * the preference reads inside bind. Because it sits in the companion object, it can be
         * called without a provider instance.
         */
        fun updateWidget(context: Context) {
            // 4 and 12 are the ordinals of the connected and connecting states
            val widgetState = when (TrafficStats2.connectionState.ordinal) {
                4 -> WidgetState.ConnectedState
                12 -> WidgetState.ConnectingState
                else -> WidgetState.DisconnectedState
            }

            Logger.log.info("Widget - updateWidget [$widgetState]")

            // The layout comes from the chosen state, so each state's bind may only touch view ids
            // that exist in its own layout.
            val views = RemoteViews(context.packageName, widgetState.handler)
            val componentName = ComponentName(context, VyprWidget::class.java)
            val vyprPreferences =
                EntryPoints.get(context.applicationContext, PreferencesProvider::class.java).preferences

            // Binding runs before the click intents are set, but all of it writes into the same
            // RemoteViews. A Glide load started by bind keeps this object and pushes it again
            // later, so that later push also carries the click intents.
            widgetState.bind(context.applicationContext, vyprPreferences, views, componentName)

            val onButtonClickIntent = Intent(context.applicationContext, VyprWidget::class.java).apply {
                action = ACTION_WIDGET_VPN
            }
            // The request code is the current time truncated to Int, and the two intents also
            // differ by action, which alone keeps them distinct. FLAG_IMMUTABLE is required when
            // targeting Android 12 and later. FLAG_UPDATE_CURRENT refreshes any matching
            // PendingIntent that already exists.
            val onButtonPendingIntent = PendingIntent.getBroadcast(
                context.applicationContext,
                System.currentTimeMillis().toInt(),
                onButtonClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // A tap on the button box broadcasts ACTION_WIDGET_VPN, which onReceive maps to the
            // WIDGET_CONNECT_DISCONNECT_SMALL event.
            views.setOnClickPendingIntent(R.id.widget_button_box, onButtonPendingIntent)

            val appLaunchClickIntent = Intent(context.applicationContext, VyprWidget::class.java).apply {
                action = ACTION_LAUNCH_APP
            }
            val appLaunchPendingIntent = PendingIntent.getBroadcast(
                context.applicationContext,
                System.currentTimeMillis().toInt(),
                appLaunchClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // A tap on widget_on broadcasts ACTION_LAUNCH_APP, which onReceive maps to the
            // WIDGET_LAUNCH_APP event.
            views.setOnClickPendingIntent(R.id.widget_on, appLaunchPendingIntent)

            Logger.log.info("Widget - pushWidgetUpdate")
            // Updating by ComponentName replaces the views of every placed instance of this
            // provider at once.
            AppWidgetManager.getInstance(context).updateAppWidget(componentName, views)
        }
    }

    /**
     * Each state pairs a layout resource (handler) with a bind routine that fills that layout. The
     * cases are singleton objects, so they hold no per-widget data.
     */
    sealed class WidgetState {
        abstract val handler: Int
        abstract fun bind(
            context: Context,
            vyprPreferences: VyprPreferences,
            views: RemoteViews,
            componentName: ComponentName
        )

        object ConnectedState : WidgetState() {
            override val handler: Int = R.layout.vypr_widget_connected

            override fun bind(
                context: Context,
                vyprPreferences: VyprPreferences,
                views: RemoteViews,
                componentName: ComponentName
            ) {
                // runBlocking lets this non-suspending method call the preference accessors,
                // blocking the calling thread until the block finishes.
                runBlocking {
                    // Fastest-server mode shows a fixed label and a bundled icon, and starts no
                    // remote flag load.
                    if (vyprPreferences.isFastestServerSelected()) {
                        Logger.log.info("Widget - fastest server")
                        views.setTextViewText(
                            R.id.widget_server_name,
                            context.getString(R.string.fastestserver_fastest_server)
                        )
                        views.setImageViewResource(R.id.widget_flag, R.drawable.ic_fastest_server)
                    } else {
                        val serverName = vyprPreferences.getCurrentServerName()
                        views.setTextViewText(
                            R.id.widget_server_name,
                            serverName
                        )
                        Logger.log.info("Widget - server [$serverName]")
                        // When Glide delivers the bitmap, AppWidgetTarget sets it on widget_flag
                        // and itself pushes the views to componentName, so the flag appears in a
                        // later update after updateWidget has returned.
                        val awt = AppWidgetTarget(context, R.id.widget_flag, views, componentName)
                        val flagUrl: String? =
                            vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.CurrentVpnServerFlagUrl)

                        Logger.log.info("Widget - flag url [$flagUrl]")
                        // A null or blank URL skips the load and leaves whatever image the layout
                        // defines.
                        if (flagUrl != null && !flagUrl.isBlank()) {
                            // The catch covers Resources.NotFoundException from
                            // getDimensionPixelSize when a flag dimension is missing. Failures
                            // during the asynchronous load itself are not raised at this point.
                            try {
                                Glide.with(context).asBitmap()
                                    .load(flagUrl)
                                    .transform(
                                        CenterCrop(),
                                        RoundedCorners(
                                            context.resources.getDimensionPixelSize(
                                                R.dimen.flag_corner_radius
                                            )
                                        )
                                    )
                                    .override(
                                        context.resources.getDimensionPixelSize(R.dimen.flag_width),
                                        context.resources.getDimensionPixelSize(R.dimen.flag_height)
                                    )
                                    .into(awt)
                            } catch (e: Resources.NotFoundException) {
                                Logger.log.error("Failed to load flag image. $e")
                            }
                        }
                    }
                }
            }
        }

        /**
         * The connecting layout gets only a status string, and this state reads no preferences.
         */
        object ConnectingState : WidgetState() {
            override val handler: Int = R.layout.vypr_widget_connecting

            override fun bind(
                context: Context,
                vyprPreferences: VyprPreferences,
                views: RemoteViews,
                componentName: ComponentName
            ) {
                views.setTextViewText(R.id.vpn_connection_state, context.getString(R.string.vypr_widget_state_connecting))
            }
        }

        object DisconnectedState : WidgetState() {
            override val handler: Int = R.layout.vypr_widget_disconnected

            override fun bind(
                context: Context,
                vyprPreferences: VyprPreferences,
                views: RemoteViews,
                componentName: ComponentName
            ) {
                // Applies the same server-name and flag logic as ConnectedState, so the
                // disconnected layout also needs widget_server_name and widget_flag.
                runBlocking {
                    if (vyprPreferences.isFastestServerSelected()) {
                        Logger.log.info("Widget - fastest server")
                        views.setTextViewText(
                            R.id.widget_server_name,
                            context.getString(R.string.fastestserver_fastest_server)
                        )
                        views.setImageViewResource(R.id.widget_flag, R.drawable.ic_fastest_server)
                    } else {
                        val serverName = vyprPreferences.getCurrentServerName()
                        views.setTextViewText(
                            R.id.widget_server_name,
                            serverName
                        )
                        Logger.log.info("Widget - server [$serverName]")
                        val awt = AppWidgetTarget(context, R.id.widget_flag, views, componentName)
                        val flagUrl: String? =
                            vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.CurrentVpnServerFlagUrl)

                        Logger.log.info("Widget - flag url [$flagUrl]")
                        if (flagUrl != null && !flagUrl.isBlank()) {
                            try {
                                Glide.with(context).asBitmap()
                                    .load(flagUrl)
                                    .transform(
                                        CenterCrop(),
                                        RoundedCorners(
                                            context.resources.getDimensionPixelSize(
                                                R.dimen.flag_corner_radius
                                            )
                                        )
                                    )
                                    .override(
                                        context.resources.getDimensionPixelSize(R.dimen.flag_width),
                                        context.resources.getDimensionPixelSize(R.dimen.flag_height)
                                    )
                                    .into(awt)
                            } catch (e: Resources.NotFoundException) {
                                Logger.log.error("Failed to load flag image. $e")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This type is passed to Hilt's EntryPoints.get with the application context, so updateWidget
     * can fetch VyprPreferences from the application's component.
     */
    interface PreferencesProvider {
        val preferences: VyprPreferences
    }

    /**
     * appWidgetIds are only logged, since updateWidget refreshes all instances together.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Logger.log.debug("Widget - onUpdate: ${appWidgetIds.contentToString()}")
        updateWidget(context)
    }

    /**
     * Removing instances only logs, because no per-id state is kept.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        Logger.log.info("Widget - onDeleted [${appWidgetIds.contentToString()}]")
    }

    /**
     * Runs when the first instance is placed and draws it at once rather than waiting for a
     * periodic update.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        Logger.log.debug("Widget - onEnabled")
        updateWidget(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onEnabled. Only the two custom actions match below, and any other action passes through
        // with no effect.
        super.onReceive(context, intent)
        Logger.log.debug("Widget - onReceive: $intent")
        when (intent.action) {
            ACTION_LAUNCH_APP -> {
                // The tap is handed to VyprWidgetWorker as one-time work so that the broadcast
                // returns quickly. The worker tells the two taps apart only by the widget_event
                // string, so these values must match what it reads.
                val workRequest = OneTimeWorkRequest.Builder(VyprWidgetWorker::class.java)
                    .setInputData(workDataOf("widget_event" to "WIDGET_LAUNCH_APP"))
                    .build()
                WorkManager.getInstance(context).enqueue(workRequest)
            }
            ACTION_WIDGET_VPN -> {
                val workRequest = OneTimeWorkRequest.Builder(VyprWidgetWorker::class.java)
                    .setInputData(workDataOf("widget_event" to "WIDGET_CONNECT_DISCONNECT_SMALL"))
                    .build()
                WorkManager.getInstance(context).enqueue(workRequest)
            }
        }
    }
}
