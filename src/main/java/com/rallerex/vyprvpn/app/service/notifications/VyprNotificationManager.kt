/*
 * Turns VPN connection-state changes into a single ongoing status notification, and also sets up
 * the notification channel and the PendingIntents behind its action buttons. Callers report each
 * new state through updateNotificationState, which exits at once when the device is offline;
 * otherwise it launches a coroutine that reloads the current server and picks a ticker, text,
 * large icon, colour and optional button for that state. Each choice ends in postNotification, or
 * in closeConnectionNotifications for disconnects that should clear the notification. Two volatile
 * flags link these steps: connectionNotificationShown lets DISCONNECTED updates through only while
 * a status notification is up, and paused holds back disconnecting and disconnected updates until
 * the next post clears it.
 */
package com.rallerex.vyprvpn.app.service.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import com.rallerex.vyprvpn.app.Hilt_VpnApplication
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.AppConstants.NotificationEvent
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.util.NetworkConnectivity
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState
import com.rallerex.vyprvpn.app.service.ConnectionNotificationService
import com.rallerex.vyprvpn.app.service.NotificationActionService
import com.rallerex.vyprvpn.app.service.NotificationType
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import app.util2.VpnConnectionMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.EmptyCoroutineContext
import com.rallerex.vyprvpn.app.common.logging.Logger
import app.intent.IntentFactory

/**
 * Notification manager. Creates and updates notifications.
 */
class VyprNotificationManager
/**
 * The application serves as the Context for every string lookup and for the notifier calls; the
 * preferences decide the QuickConnect label and which disconnect causes clear the notification.
 */
constructor(
    val application: Hilt_VpnApplication,
    private val accountManager: AccountManager,
    private val vyprPreferences: VyprPreferences,
    private val globalStateManager: GlobalStateManager,
    private val serverRepository: ServersRepository,
    private val appCoroutineScope: CoroutineScope,
    private val networkConnectivity: VpnConnectionMonitor,
    val navigationComponentProvider: IntentFactory,
) {

    // Set true by every post and by the kill-switch notice, and set false only by
    // closeConnectionNotifications. A DISCONNECTED update with this false changes nothing, so a
    // cleared notification stays cleared until a new non-disconnect state posts one.
    @Volatile
    private var connectionNotificationShown = false

    // When true, DISCONNECTING and DISCONNECTED updates are skipped, but connecting, connected and
    // failure states still post. Within this class it is only ever reset to false, right after
    // each post, so one post ends the pause.
    @Volatile
    var paused = false

    // Reloaded from the repository at the start of each launched update, before any text is
    // composed, so ticker and description use the server current at that moment; null makes both
    // fall back to generic strings.
    var currentServer: Server? = null

    /** Notification channel creator */
    object ChannelCreator {
        /**
         * Starts the channel setup. Building the channel on Oreo and above.
         *
         * @param app The used VPN Application.
         * @param channelId The unique channel ID.
         * @param channelName The channel name.
         * @param description The channel description.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        fun createNotificationChannel(
            app: VpnApplication,
            channelId: String,
            channelName: String,
            description: String,
        ) {
            // If the system service is missing or of another type, the method returns without
            // creating a channel.
            val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
            // IMPORTANCE_LOW makes the system show the notification without a sound.
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_LOW,
            )
            val channelDescription = description
            channel.description = channelDescription
            // Lights, vibration and launcher badge are all turned off, so a frequently updated
            // status notification stays unobtrusive.
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.setShowBadge(false)

            // Android keys channels by ID, so calling this again with an existing ID does not
            // create a second channel.
            notificationManager.createNotificationChannel(channel)
        }
    }

    // inDisconnection picks the texts: true gives the "disconnected with failure" ticker and
    // state, false gives the "connection failed" pair. Both variants use the red disconnected
    // style and a Retry button that fires NOTIFICATION_CONNECTION_FAILED_RETRY.
    private fun notifyConnectionFailed(inDisconnection: Boolean) {
        val ticker: String
        val text: String
        if (inDisconnection) {
            ticker = composeTicker(application, R.string.notification_disconnected_with_fail_ticker, currentServer)
            text = application.getString(R.string.notification_disconnected_withfail_state)
        } else {
            ticker = composeTicker(application, R.string.notification_connection_failed_ticker, currentServer)
            text = application.getString(R.string.notification_connection_failed_state)
        }
        val buttonCaption = application.getString(R.string.notification_retry_button)

        postNotification(
            ticker = ticker,
            text = text,
            icon = R.drawable.ic_notification_large_disconnected,
            color = R.color.connect_button_red,
            buttonIcon = R.drawable.vyprvpn_notification_button_connect,
            buttonCaption = buttonCaption,
            buttonEvent = NotificationEvent.NOTIFICATION_CONNECTION_FAILED_RETRY
        )
    }

    /**
     * @param ticker notification caption text.
     * @param text notification description text.
     * @param icon large notification icon left.
     * @param color notification color - represents connection status.
     * @param buttonIcon right button icon res id.
     * @param buttonCaption right button caption.
     * @param buttonEvent right button action.
     */
    private fun postNotification(
        ticker: String,
        text: String,
        @DrawableRes icon: Int,
        @ColorRes color: Int,
        @DrawableRes buttonIcon: Int,
        buttonCaption: String?,
        buttonEvent: NotificationEvent?,
    ) {
        // The small status-bar icon is always ic_vypr_notification; only the large icon, colour
        // and button vary. Callers pass buttonIcon 0 with a null caption and event for notices
        // that have no button.
        val notification = VyprNotification(
            ticker,
            text,
            R.drawable.ic_vypr_notification,
            icon,
            color,
            buttonIcon,
            buttonCaption,
            buttonEvent
        )

        // Every status post uses the CONNECTION_STATUS type; only the kill-switch branch shows a
        // different type.
        ConnectionNotificationService.Notifier.show(notification, application, NotificationType.CONNECTION_STATUS)
        // Marks a status notification as visible so that later DISCONNECTED updates are allowed to
        // replace or close it.
        connectionNotificationShown = true

        // Turn off pause mode just after updating
        synchronized(this) {
            paused = false
        }
    }

    // The flag is cleared before cancelling, so it is already false even if cancel throws; any
    // exception is only logged, and the caller continues as if the notification were gone.
    fun closeConnectionNotifications() {
        connectionNotificationShown = false

        Logger.log.d("Try to close all connection state notifications")
        try {
            ConnectionNotificationService.Notifier.cancel(application)
        } catch (e: Exception) {
            Logger.log.e(e)
        }
    }

    /**
     * @param context The application context.
     * @param descriptionStringId The string resource id of the description.
     * @param server The server attached to this connection.
     * @return Returns a String containing the description for the connection status.
     */
    @Suppress("SameParameterValue")
    private fun composeDescriptionText(context: Hilt_VpnApplication, @StringRes descriptionStringId: Int, server: Server?): String {
        // runBlocking blocks the current thread until the QuickConnect preference has been read.
        // With QuickConnect on, the label is "QuickConnect" even when a real server is known.
        val name: String? = runBlocking(EmptyCoroutineContext) {
            if (vyprPreferences.isQuickConnect()) {
                "QuickConnect"
            } else {
                server?.name
            }
        }

        // The fallback is chosen by server, not by name. Example: QuickConnect on and server X
        // gives the "QuickConnect" label; QuickConnect off gives X's name; a null server gives the
        // fastest-server string even with QuickConnect on.
        return server?.let { context.getString(descriptionStringId, name) }
            ?: context.getString(descriptionStringId, context.getString(R.string.fastest_server_small_caps))
    }

    /**
     * @param context The application context.
     * @param ticker The string resource id of the ticker.
     * @param server The server attached to this connection.
     * @return Returns a String containing the ticker for the connection status.
     */

    private fun composeTicker(context: Context, @StringRes ticker: Int, server: Server?): String {
        // Same label rule as composeDescriptionText: "QuickConnect" when that preference is on,
        // otherwise the server's name.
        val name: String? = runBlocking(EmptyCoroutineContext) {
            if (vyprPreferences.isQuickConnect()) {
                "QuickConnect"
            } else {
                server?.name
            }
        }

        // Here the null-server fallback is the "undefined" string rather than the fastest-server
        // one. Callers pass null on purpose for reconnected, not-connected and disconnected
        // tickers to get it.
        return server?.let { context.getString(ticker, name) } ?: context.getString(ticker, context.getString(R.string.undefined))
    }

    fun updateNotificationState(
        connectionState: ConnectionState,
        isNetworkConnected: Boolean,
        connectionSubState: ConnectionSubState,
    ) {
        // isNetworkConnected and connectionSubState are read only in the CONNECTED and
        // DISCONNECTED branches; the other states ignore them.
        Logger.log.d("updateNotificationState running, connectionState is $connectionState, isNetworkConnected is $isNetworkConnected and substate is $connectionSubState")

        // While offline, no state change touches the notification, so what is shown stays until an
        // update arrives while online.
        if (!NetworkConnectivity.isOnline) {
            return
        }

        // The work runs asynchronously on the app scope, so this method returns before anything is
        // posted, and updates sent in quick succession may finish in a different order.
        appCoroutineScope.launch {
            currentServer = serverRepository.getCurrentServer()

            when (connectionState) {
                ConnectionState.DISCONNECTING -> {
                    // During a pause the disconnecting notice is skipped entirely; when it is
                    // shown, it has no button.
                    if (!paused) {
                        val ticker = composeTicker(application, R.string.notification_disconnecting_ticker, currentServer)
                        val text = application.getString(R.string.notification_disconnecting_state)

                        postNotification(
                            ticker,
                            text,
                            R.drawable.ic_notification_large_connecting,
                            R.color.connect_button_yellow,
                            0,
                            null,
                            null,
                        )
                    }
                }
                // All four connecting variants share one notification: yellow, with a Cancel
                // button that fires NOTIFICATION_CONNECTING_CANCEL.
                ConnectionState.MANUAL_CONNECTING,
                ConnectionState.RECONNECT_CONNECTING,
                ConnectionState.TRIGGER_CONNECTING,
                ConnectionState.CONNECTING,
                -> {
                    val ticker = composeTicker(application, R.string.notification_connecting_ticker, currentServer)
                    val text = composeDescriptionText(application, R.string.notification_connecting_state, currentServer)
                    val buttonCaption = application.getString(R.string.notification_cancel_button)

                    // Updating the notification state with the new state information
                    postNotification(
                        ticker,
                        text,
                        R.drawable.ic_notification_large_connecting,
                        R.color.connect_button_yellow,
                        R.drawable.vyprvpn_notification_button_cancel,
                        buttonCaption,
                        NotificationEvent.NOTIFICATION_CONNECTING_CANCEL,
                    )
                }
                ConnectionState.CONNECTED, ConnectionState.TRIGGER_CONNECTED -> {
                    // A reconnect replaces the server-specific texts with the generic
                    // "reconnected" string; both cases keep the blue style and the Disconnect
                    // button.
                    val reconnect = connectionSubState == ConnectionSubState.RECONNECT_CONNECTED

                    val ticker: String
                    val text: String

                    if (reconnect) {
                        // Passing null makes the ticker format the "reconnected" string with the
                        // "undefined" fallback instead of a server name.
                        ticker = composeTicker(application, R.string.notification_connected_reconnected_state, null)
                        text = application.getString(R.string.notification_connected_reconnected_state)
                    } else {
                        ticker = composeTicker(application, R.string.notification_connected_state, currentServer)
                        text = composeDescriptionText(application, R.string.notification_connected_state, currentServer)
                    }

                    val buttonCaption = application.getString(R.string.notification_disconnect_button)

                    // Update the notification state with the new state information
                    postNotification(
                        ticker,
                        text,
                        R.drawable.ic_notification_large_connected,
                        R.color.connect_button_blue,
                        R.drawable.vyprvpn_notification_button_disconnect,
                        buttonCaption,
                        NotificationEvent.NOTIFICATION_CONNECTED_DISCONNECT,
                    )
                }
                // The checks are ordered: no network first, then a failed substate, then two
                // causes that clear the notification, and otherwise a Connect notice. Example:
                // cause "CONNECTION_LOST" with auto-reconnect on falls through to the Connect
                // notice, while with it off the notification is closed.
                ConnectionState.DISCONNECTED -> {
                    // Only update while a connection notification is shown and updates are not paused
                    if (connectionNotificationShown && !paused) {
                        // The stored end reason is compared with literal strings below; any other
                        // value, including null, leads to the final Connect notice.
                        val disconnectionCause: String? = vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.LastConnectionEndReason)

                        Logger.log.d("disconnectionCause is $disconnectionCause")

                        // Without a network the red "not connected" notice is shown without a
                        // button, whatever the disconnect cause or substate.
                        if (!isNetworkConnected) {
                            val ticker = composeTicker(application, R.string.bottom_info_not_connected, null)
                            val text = application.getString(R.string.bottom_info_not_connected)

                            // Update the notification state with the new state information
                            postNotification(
                                ticker,
                                text,
                                R.drawable.ic_notification_large_disconnected,
                                R.color.connect_button_red,
                                0,
                                null,
                                null,
                            )
                        } else {
                            if (connectionSubState == ConnectionSubState.DISCONNECTED_FAILED) {
                                // The failed substate is checked before the cause, so a failed
                                // disconnect shows Retry even if the stored cause would otherwise
                                // close the notification.
                                notifyConnectionFailed(true)
                            } else if (disconnectionCause == "MANUAL_DISCONNECT_IN_APP") {
                                // Cancel all connection state notifications if disconnect had been commanded from inside the app
                                closeConnectionNotifications()
                            } else if (disconnectionCause == "CONNECTION_LOST" && !vyprPreferences.isAutoReconnectOn()) {
                                // Closing resets connectionNotificationShown, so the following
                                // DISCONNECTED updates do nothing until another state posts again.
                                closeConnectionNotifications()
                            } else {
                                val ticker = composeTicker(application, R.string.notification_disconnected_ticker, null)
                                val text = composeDescriptionText(application, R.string.notification_disconnected_state, currentServer)
                                val buttonCaption = application.getString(R.string.notification_connect_button)

                                // Update the notification state with the new state information
                                postNotification(
                                    ticker,
                                    text,
                                    R.drawable.ic_notification_large_disconnected,
                                    R.color.connect_button_red,
                                    R.drawable.vyprvpn_notification_button_connect,
                                    buttonCaption,
                                    NotificationEvent.NOTIFICATION_DISCONNECTED_CONNECT,
                                )
                            }
                        }
                    }
                }
                // Permission prompts leave the current notification as it is.
                ConnectionState.PERMISSION_PENDING -> Logger.log.d("No need to do anything here.")
                // Shows the kill-switch notice with no VyprNotification payload and repeats
                // postNotification's bookkeeping, setting the shown flag and ending the pause, so
                // later DISCONNECTED updates can replace it.
                ConnectionState.KS_ACTIVE -> {
                    ConnectionNotificationService.Notifier.show(displayedNotification = null, context = application, type = NotificationType.KILL_SWITCH)
                    connectionNotificationShown = true
                    synchronized(this@VyprNotificationManager) {
                        paused = false
                    }
                }
                else -> notifyConnectionFailed(false)
            }
        }
    }

    // Builds the PendingIntents that notification buttons fire: each one starts
    // NotificationActionService with the NOTIFICATION category and the event name as strings.
    companion object {

        /**
         * Helper function for creating an action pending intent.
         * @param context The application context.
         * @param notificationEvent The event to start when the pending intent has been started.
         * @return Returns a pending intent that will trigger the selected event.
         */
        @JvmStatic
        fun createActionPendingIntent(context: ContextWrapper, notificationEvent: NotificationEvent): PendingIntent =
            PendingIntent.getService(
                /* context = */ context,
                /* requestCode = */ System.currentTimeMillis().toInt(),
                /* intent = */ NotificationActionService.createEventIntent(context, NotificationActionService.ExternalEventCategory.NOTIFICATION.toString(), notificationEvent.toString()),
                /* flags = */ PendingIntent.FLAG_IMMUTABLE
            )
    }
}
