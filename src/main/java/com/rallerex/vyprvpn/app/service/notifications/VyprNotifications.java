/*
 * Builds and posts the app's custom status-bar notification for the VPN connection.
 * updateNotificationState is the entry point. It requires a valid session and a notification mode
 * other than NONE, picks the target server (the fastest one or the chosen one), and maps the
 * ConnectionState to one of six private view methods. Each of those composes a ticker and calls
 * layoutNotification with a layout, a color, icons and an optional button event.
 * layoutNotification fills RemoteViews and either posts at once with the cached flag bitmap or
 * queues a flag image load on the main thread, whose callbacks then post. State shared across
 * calls includes the singleton, the static flag cache, and the shown and dismissed flags, which
 * gate the disconnect-type views.
 */
package com.rallerex.vyprvpn.app.service.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;
import com.rallerex.vyprvpn.app.frontend.ui.serverselector.ServerSelectActivityModel;
import com.rallerex.vyprvpn.app.service.VyprNotificationService;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic;
import com.rallerex.vyprvpn.app.common.states.ConnectionState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Date;
import java.util.List;

public class VyprNotifications {

    private static final String TAG = VyprNotifications.class.getSimpleName();

    /**
     * These are compared with the user setting read by notificationState. NONE suppresses every
     * update. ONGOING adds the ongoing flag and maximum priority. Any other value gets high
     * priority and can be swiped away.
     */
    public static final int ONGOING = 0;
    public static final int DISMISSIBLE = 1;
    public static final int NONE = 2;

    /**
     * The first context passed to getInstance is kept, and contexts passed in later calls are
     * ignored.
     */
    private static VyprNotifications instance;

    /**
     * The flag loads have no target view, so these options only supply a displayer. The bitmap
     * itself arrives through the listener callbacks.
     */
    private final DisplayImageOptions optionsWithFakeDisplayer = new DisplayImageOptions.Builder()
            .displayer(new SimpleBitmapDisplayer()).build();

    /**
     * Set after every post. When the view would be disconnected or disabled, a notification is
     * shown only if one was posted before or the mode is ONGOING.
     */
    private volatile boolean hasNotificationBeenShown = false;
    /**
     * Suppresses the disconnecting, disconnected and disabled views only. Connected, connecting
     * and failure views still post, and each post clears this flag again.
     */
    private volatile boolean isNotificationDismissed = false;

    /**
     * Flag loads are posted here, so the loader is started on the main thread rather than inside
     * the caller.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Context context;

    /**
     * Static cache of the last flag URL and its bitmap, shared by every layout call. A changed URL
     * forces a reload.
     */
    private static String cachedFlagUrl;
    private static Bitmap cachedFlagBitmap;

    private VyprNotifications(Context context) {
        this.context = context;
    }

    public static VyprNotifications getInstance(Context context) {
        if (instance == null) {
            synchronized (VyprNotifications.class) {
                if (instance == null) {
                    instance = new VyprNotifications(context);
                }
            }
        }

        return instance;
    }

    /**
     * Sets the notification dismissed flag which prevents updates to the disconnected notification
     * @param dismissed whether the notification has been dismissed
     */
    public synchronized void setNotificationDismissed(boolean dismissed){
        // buildAndShowNotification also sets this back to false after every post, so a fresh
        // notification allows later disconnect updates again.
        this.isNotificationDismissed = dismissed;
    }

    /**
     * Offers a cancel button wired to NOTIFICATION_CONNECTING_CANCEL. The ticker is formatted with
     * the server name.
     */
    private void connecting(Context context, ServerObject server,  boolean tickerIsDefault) {

        String ticker = composeTicker(context, tickerIsDefault,
                R.string.notification_connecting_ticker, server);
        String titleButton1 = context.getString(R.string.notification_cancel_button);

        layoutNotification(
                context,
                R.layout.statusbar_notification_connecting,
                server,
                context.getString(R.string.notification_connecting_state),
                R.color.connect_button_yellow,
                ticker,
                titleButton1,
                AppConstants.NotificationEvent.NOTIFICATION_CONNECTING_CANCEL,
                R.drawable.notification_large_connecting,
                R.drawable.notification_small_connecting,
                0
        );
    }

    /**
     * Used for DISCONNECTED or PERMISSION_PENDING when the caller's connected flag is false. It
     * has no button, and its ticker omits the server name.
     */
    private void disabled(Context context, ServerObject server, boolean tickerIsDefault){
        String ticker = composeTicker(context, tickerIsDefault,
                R.string.bottom_info_not_connected, null);

        layoutNotification(
                context,
                R.layout.statusbar_notification_disabled,
                server,
                context.getString(R.string.bottom_info_not_connected),
                R.color.connect_button_red,
                ticker,
                null,
                null,
                R.drawable.notification_large_disconnected,
                R.drawable.notification_small_connecting,
                0
        );
    }
    /**
     * Disconnecting
     *
     * @param context VpnApplication context
     */
    private void disconnecting(Context context, ServerObject server, boolean tickerIsDefault) {

        String ticker = composeTicker(context, tickerIsDefault,
                R.string.notification_disconnecting_ticker, server);

        // A null event makes layoutNotification leave the button text and click handler as the
        // layout defines them.
        layoutNotification(
                context,
                R.layout.statusbar_notification_disconnecting,
                server,
                context.getString(R.string.notification_disconnecting_state),
                R.color.connect_button_yellow,
                ticker,
                null,
                null,
                R.drawable.notification_large_connecting,
                R.drawable.notification_small_connecting,
                0
        );
    }

    /**
     * Connected
     *
     * @param context VpnApplication context
     */
    private void connected(Context context, ServerObject server, boolean tickerIsDefault) {

        String ticker = composeTicker(context, tickerIsDefault,
                R.string.notification_connected_ticker, server);

        String titleButton1 = context.getString(R.string.notification_disconnect_button);

        // The connected layout makes layoutNotification show a running chronometer based on the
        // session's last connect timestamp.
        layoutNotification(
                context,
                R.layout.statusbar_notification_connected,
                server,
                context.getString(R.string.notification_connected_state),
                R.color.connect_button_blue,
                ticker,
                titleButton1,
                AppConstants.NotificationEvent.NOTIFICATION_CONNECTED_DISCONNECT,
                R.drawable.notification_large_connected,
                R.drawable.notification_small_connected,
                0
        );
    }

    /**
     * Connection Failed
     *
     * @param context VpnApplication context
     */
    private void connectionFailed(
            Context context,
            ServerObject server,
            boolean tickerIsDefault
    ) {

        String ticker;

        ticker = composeTicker(context, tickerIsDefault,
                R.string.notification_connection_failed_ticker, server);

        String titleButton1 = context.getString(R.string.notification_retry_button);

        // Reuses the disconnected layout, so the time field shows the clock time of the failure,
        // and the button fires a retry event.
        layoutNotification(
                context,
                R.layout.statusbar_notification_disconnected,
                server,
                context.getString(R.string.notification_connection_failed_state),
                R.color.connect_button_red,
                ticker,
                titleButton1,
                AppConstants.NotificationEvent.NOTIFICATION_CONNECTION_FAILED_RETRY,
                R.drawable.notification_large_disconnected,
                R.drawable.notification_small_connecting,
                0
        );

    }

    /**
     * Disconnected
     *
     * @param context VpnApplication context
     */
    private void disconnected(
            Context context,
            ServerObject server,
            boolean tickerIsDefault
    ) {
        // Passes null as the server so the ticker string is looked up without a server-name
        // argument.
        String ticker = composeTicker(context, tickerIsDefault,
                R.string.notification_disconnected_ticker, null);

        String titleButton1 = context.getString(R.string.notification_connect_button);

        layoutNotification(
                context,
                R.layout.statusbar_notification_disconnected,
                server,
                context.getString(R.string.notification_disconnected_state),
                R.color.connect_button_red,
                ticker,
                titleButton1,
                AppConstants.NotificationEvent.NOTIFICATION_DISCONNECTED_CONNECT,
                R.drawable.notification_large_disconnected,
                R.drawable.notification_small_connecting,
                0
        );

    }

    /**
     * Notification composer, with intent actions
     *
     * @param context VpnApplication context
     */
    @TargetApi(16)
    private void layoutNotification(
            final Context context,
            int layout,
            final ServerObject server,
            String state,
            int stateColor,
            final String ticker,
            String titleButton1,
            final AppConstants.NotificationEvent eventButton1,
            int bigIcon,
            final int smallIcon,
            final int id
    ) {
        // With a null server, no views are built and nothing is posted, so the previous
        // notification stays as it was.
        if (server != null) {

            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
            remoteViews.setImageViewResource(R.id.notification_left_icon, bigIcon);
            remoteViews.setTextColor(R.id.notification_state, context.getResources().getColor(stateColor));
            remoteViews.setTextViewText(R.id.notification_state, state);
            remoteViews.setTextViewText(R.id.notification_country_code, server.getCountryCode());

            if (eventButton1 != null) {
                remoteViews.setTextViewText(R.id.notification_left_button, titleButton1);
                remoteViews.setOnClickPendingIntent(
                        R.id.notification_left_button,
                        makePendingIntent(context, eventButton1)
                );
            }

            // Shifts the button right by the large-icon width plus the app padding. For example,
            // with a 64-pixel icon and 8 pixels of padding, the left padding is 72.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                float largeIconWidth = context.getResources()
                        .getDimension(android.R.dimen.notification_large_icon_width);

                float leftPadding = context.getResources()
                        .getDimension(R.dimen.notification_button_left_padding);

                remoteViews.setViewPadding(R.id.notification_left_button,
                        Math.round(largeIconWidth + leftPadding), 0, 0, 0);
            }

            // If connected display timestamp chronometer
            if (layout == R.layout.statusbar_notification_connected) {
                // The "%s" format shows only the elapsed time, and true starts the chronometer
                // running.
                long timeStampInMillis = getBusinessLogic().getUserSession().getLastConnectionTime();
                remoteViews.setChronometer(R.id.notification_time, timeStampInMillis, "%s", true);
                // If disconnected display timestamp at time of disconnection
            } else if (layout == R.layout.statusbar_notification_disconnected ){
                // Uses the device's time format, so the 12-hour or 24-hour setting is respected.
                java.text.DateFormat df = DateFormat.getTimeFormat(context);
                Date now = new Date();
                String timeStamp = df.format(now);
                remoteViews.setTextViewText(R.id.notification_time, timeStamp);
            } else {
                // Connecting, disconnecting and disabled layouts show a placeholder string instead
                // of a time.
                remoteViews.setTextViewText(R.id.notification_time,
                        context.getResources().getString(R.string.notification_connecting_time_stamp_place_holder));
            }

            // Reloads when nothing is cached, the server's flag URL differs from the cached one,
            // or no bitmap is held. Clearing the bitmap first means a different server's flag is
            // never reused.
            if (cachedFlagUrl == null || !cachedFlagUrl.equals(server.getFlagUrl())
                    || cachedFlagBitmap == null) {
                cachedFlagBitmap = null;
                //Run in handler to prevent this notification layout from blocking.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // In this branch the notification is posted only from one of the three
                        // listener callbacks. Each of them ends with buildAndShowNotification, so
                        // a load that never calls back never posts.
                        ImageLoader imageLoader = VpnApplication.getInstance().getImageLoader();
                        imageLoader.loadImage(server.getFlagUrl(), null,
                                optionsWithFakeDisplayer,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingFailed(String imageUri, View view,
                                                                FailReason failReason) {
                                        // A failed load hides the flag but still posts the rest of
                                        // the notification.
                                        remoteViews.setViewVisibility(R.id.notification_flag, View.INVISIBLE);
                                        buildAndShowNotification(context, remoteViews, ticker, smallIcon, id, eventButton1);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        // On cancel, the first bitmap already in the loader's
                                        // memory cache for this URI is used if there is one.
                                        // Otherwise the flag is hidden.
                                        List<Bitmap> cachedBitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(imageUri, VpnApplication.getInstance().getImageLoader().getMemoryCache());
                                        if (!cachedBitmaps.isEmpty()) {
                                            cachedFlagBitmap = cachedBitmaps.get(0);
                                            remoteViews.setViewVisibility(R.id.notification_flag, View.VISIBLE);
                                            remoteViews.setImageViewBitmap(R.id.notification_flag, cachedFlagBitmap);
                                        } else {
                                            remoteViews.setViewVisibility(R.id.notification_flag, View.INVISIBLE);
                                        }
                                        buildAndShowNotification(context, remoteViews, ticker, smallIcon, id, eventButton1);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                                                  Bitmap loadedImage) {
                                        // Stores the result in the static cache so that later
                                        // calls for the same URL take the synchronous branch.
                                        cachedFlagBitmap = loadedImage;
                                        if (cachedFlagBitmap != null) {
                                            remoteViews.setViewVisibility(R.id.notification_flag, View.VISIBLE);
                                            remoteViews.setImageViewBitmap(R.id.notification_flag, cachedFlagBitmap);
                                        } else {
                                            remoteViews.setViewVisibility(R.id.notification_flag, View.INVISIBLE);
                                        }
                                        buildAndShowNotification(context, remoteViews, ticker, smallIcon, id, eventButton1);
                                    }
                                });
                        // Recorded once loadImage has been called. Until a callback stores a
                        // bitmap, cachedFlagBitmap stays null, so another call for the same URL
                        // still takes the loading path.
                        cachedFlagUrl = server.getFlagUrl();
                    }
                });

            } else {
                // Cache hit: the stored bitmap is reused and the notification is posted straight
                // away on the calling thread.
                if (cachedFlagBitmap != null) {
                    remoteViews.setViewVisibility(R.id.notification_flag, View.VISIBLE);
                    remoteViews.setImageViewBitmap(R.id.notification_flag, cachedFlagBitmap);
                }
                buildAndShowNotification(context, remoteViews, ticker, smallIcon, id, eventButton1);
            }
        }
    }

    /**
     * Wraps the views in a compat notification and posts it under the id. Every caller in this
     * class passes 0, so each post replaces the single notification. A body click fires
     * NOTIFICATION_BODY_CLICKED, and a swipe-away fires NOTIFICATION_DISMISS.
     */
    @TargetApi(16)
    private void buildAndShowNotification(
            Context context,
            final RemoteViews remoteViews,
            String ticker,
            int smallIcon,
            int id,
            AppConstants.NotificationEvent eventButton1
    ) {

        //noinspection deprecation
        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(context)
                        .setContent(remoteViews)
                        .setSmallIcon(smallIcon)
                        .setTicker(ticker)
                        .setContentIntent(makePendingIntent(context,
                                AppConstants.NotificationEvent.NOTIFICATION_BODY_CLICKED));

        NotificationManager mNM =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = notificationCompatBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Makes the expanded form use the same custom views on API 16 and above.
            notification.bigContentView = remoteViews;
        }

        // The mode is read again at post time, so a setting change affects the next post even
        // while an image load is still pending.
        int state = notificationState(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = state == ONGOING
                    ? Notification.PRIORITY_MAX
                    : Notification.PRIORITY_HIGH;
        }
        if (state == ONGOING) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }

        notification.deleteIntent = makePendingIntent(context, AppConstants.NotificationEvent.NOTIFICATION_DISMISS);

        mNM.notify(id, notification);
        // Flags are updated only after notify, so they always describe a notification that was
        // actually posted.
        hasNotificationBeenShown = true;
        setNotificationDismissed(false);
    }

    /**
     * Build a PendingIntent
     *
     * @param intentFiredEvent IntentFiredEventType
     */
    private static PendingIntent makePendingIntent(Context context, AppConstants.NotificationEvent intentFiredEvent) {
        // The request code is the current time truncated to int, which varies between calls. With
        // flags of 0, each event gets its own PendingIntent for the notification service.
        Intent intent = VyprNotificationService.createStartFromNotificationIntent(context, intentFiredEvent);
        int requestId = (int)System.currentTimeMillis();
        return PendingIntent.getService(context, requestId, intent,0);
    }

    private static String composeTicker(Context context,
                                        boolean tickerIsDefault,
                                        int stringId,
                                        ServerObject server) {

        // All callers in this class pass true. For example, connecting to server X formats the
        // connecting ticker with X's name, while a null server uses the string without an
        // argument. False would give the generic state-changed ticker.
        return tickerIsDefault
                ? server != null
                ? context.getString(stringId, server.getName())
                : context.getString(stringId)
                : context.getString(R.string.notification_state_changed_ticker);
    }

    /**
     * Get the corresponding Action to a certain NotificationEvent on wearable devices
     *
     * @param context   context to build Pending Intents
     * @param eventType type of event indicating the action
     * @return action to be set into the notification builder
     */
    private static NotificationCompat.Action getWearAction(Context context, AppConstants.NotificationEvent eventType) {
        // Maps the disconnect, cancel and connect events to action buttons. Any other event yields
        // null.
        NotificationCompat.Action mWearAction = null;
        if (eventType == AppConstants.NotificationEvent.NOTIFICATION_CONNECTED_DISCONNECT) {
            mWearAction = new NotificationCompat.Action.Builder(
                    R.drawable.vyprvpn_notification_button_disconnect,
                    VpnApplication.getInstance().getResources().getString(R.string.btn_disconnect_label),
                    makePendingIntent(context, AppConstants.NotificationEvent.NOTIFICATION_CONNECTED_DISCONNECT)
            ).build();
        } else if (eventType == AppConstants.NotificationEvent.NOTIFICATION_CONNECTING_CANCEL) {
            mWearAction = new NotificationCompat.Action.Builder(
                    R.drawable.vyprvpn_notification_button_cancel,
                    VpnApplication.getInstance().getResources().getString(R.string.btn_cancel),
                    makePendingIntent(context, AppConstants.NotificationEvent.NOTIFICATION_CONNECTING_CANCEL)
            ).build();
        } else if (eventType == AppConstants.NotificationEvent.NOTIFICATION_DISCONNECTED_CONNECT) {
            mWearAction = new NotificationCompat.Action.Builder(
                    R.drawable.vyprvpn_notification_button_connect,
                    VpnApplication.getInstance().getResources().getString(R.string.btn_connect_label),
                    makePendingIntent(context, AppConstants.NotificationEvent.NOTIFICATION_DISCONNECTED_CONNECT)
            ).build();
        }
        return mWearAction;
    }

    private static int notificationState(Context context){
        // The context argument is not read. The mode comes straight from the user settings.
        return getUserSettingsWrapper().getNotificationState();
    }

    /**
     * Called when the notification state setting has changed; cancels all shown notifications
     */
    public void notificationStateChanged(Context context) {
        // Removes every notification this app has posted but posts nothing new. The next
        // updateNotificationState call posts under the new mode. hasNotificationBeenShown is left
        // set.
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancelAll();
    }

    /**
     * The connected argument only matters for DISCONNECTED and PERMISSION_PENDING, where true
     * shows the disconnected view with a connect button and false shows the disabled view.
     */
    public void updateNotificationState(ConnectionState state, boolean connected){

        Context context = this.getBusinessLogic().getContext();
        boolean hasSession = getUserSettingsWrapper().isSessionValid();
        //Don't show notification when we aren't logged in or notification is disabled
        if (hasSession && notificationState(context) != NONE){

            ServerObject server;
            // The target server is taken from the fastest-server selection when that option is on.
            // Otherwise the stored targeted server is used, and a null result means
            // layoutNotification posts nothing.
            if (!getUserSettingsWrapper().getFastestServerSelected()){
                server = getUserSettingsWrapper().getCurrentlyTargettedServer();
            } else {
                server = ServerSelectActivityModel.getFastestServerObject();
            }

            switch (state) {
                case TRIGGER_CONNECTED:
                case CONNECTED:
                    connected(context, server, true);
                    break;
                case RECONNECT_CONNECTING:
                case TRIGGER_CONNECTING:
                case MANUAL_CONNECTING:
                    connecting(context, server, true);
                    break;
                case DISCONNECTING:
                    if (!isNotificationDismissed) {
                        disconnecting(context, server, true);
                    }
                    break;
                case DISCONNECTED:
                case PERMISSION_PENDING:
                    // For example, in DISMISSIBLE mode with nothing posted yet, a disconnect shows
                    // no notification. In ONGOING mode it shows one unless the user has dismissed
                    // it.
                    boolean showNotification = hasNotificationBeenShown
                            || notificationState(context) == ONGOING;
                    if (showNotification && !isNotificationDismissed) {
                        if (connected) {
                            disconnected(context, server, true);
                        } else {
                            disabled(context, server, true);
                        }
                    }
                    break;
                default: //Any other state is treated as a connection failure
                    connectionFailed(context, server, true);
            }
        }
    }

    /**
     * Looked up through the application singleton on every call rather than held in a field.
     */
    public BusinessLogic getBusinessLogic() {
        return VpnApplication.getInstance().getBusinessLogic();
    }

    public static UserSettingsWrapper getUserSettingsWrapper() {
        return VpnApplication.getInstance().getUserSettingsWrapper();
    }
}
