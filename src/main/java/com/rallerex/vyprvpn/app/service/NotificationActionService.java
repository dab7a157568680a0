package com.rallerex.vyprvpn.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic;
import com.rallerex.vyprvpn.app.service.businesslogic.ConnectionController;
import com.rallerex.vyprvpn.app.service.notifications.VyprNotificationManager;

import logging.AppLogger;

import navigation.DeepLinkBuilder;

/**
 * Handles event intents built by createEventIntent. Each one runs on the IntentService worker
 * thread, one at a time.
 */
public class NotificationActionService extends IntentService {

    public static final int defaultEventCode = 0;
    public BusinessLogic businessLogic;

    public NotificationActionService() {
        super("NotificationActionService");
    }

    public static Intent createAutoconnectIntent(Context context, AppConstants.AutoconnectEvent event) {
        // The category is written as the enum constant's name so that onHandleIntent can read it
        // back with valueOf.
        return createEventIntent(context, ExternalEventCategory.AUTOCONNECT.toString(), event.toString());
    }

    public static Intent createEventIntent(Context context, String eventCategory, String eventKey) {
        Intent intent = new Intent(context, NotificationActionService.class);
        intent.putExtra("EventKey", eventKey);
        intent.putExtra("EventCategory", eventCategory);
        // Intents that differ only in extras count as equal when matched as PendingIntents.
        // Putting category and key in the action keeps each pair distinct, e.g.
        // "com.rallerex.vyprvpn.app.service.AUTOCONNECT.<event>".
        intent.setAction("com.rallerex.vyprvpn.app.service." + eventCategory + "." + eventKey);

        AppLogger.debug("pack event to pending intent: " + eventCategory + ", " + eventKey);
        return intent;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // This is fetched once per service instance, and every branch of onHandleIntent relies on
        // it.
        businessLogic = VpnApplication.instance.getBusinessLogic();
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        // An intent missing either extra is ignored without any log.
        if (intent != null && intent.getStringExtra("EventCategory") != null && intent.getStringExtra("EventKey") != null) {
            // valueOf throws IllegalArgumentException when the string is not a constant name. The
            // same applies to the event key parsed below.
            final NotificationActionService.ExternalEventCategory eventCategory = NotificationActionService.ExternalEventCategory.valueOf(intent.getStringExtra("EventCategory"));
            final String eventKey = intent.getStringExtra("EventKey");

            AppLogger.info("start service with: " + eventCategory + ", " + eventKey);

            switch (eventCategory) {
                case NOTIFICATION: {
                    ConnectionController controller = businessLogic.connectionController;
                    AppConstants.NotificationEvent event = AppConstants.NotificationEvent.valueOf(eventKey);
                    AppConstants.ConnectType type = AppConstants.ConnectType.UI_NOTIFICATION;
                    switch (event) {
                        case NOTIFICATION_DISCONNECTED_CONNECT:
                        case NOTIFICATION_CONNECTION_FAILED_RETRY:
                            controller.connect(type);
                            break;
                        case NOTIFICATION_CONNECTED_DISCONNECT:
                        case NOTIFICATION_CONNECTING_CANCEL:
                            controller.disconnect(type);
                            break;
                        case NOTIFICATION_DISMISS: {
                            AppLogger.debug("Notification Dismissed by User");
                            VyprNotificationManager manager = VpnApplication.Companion.get().getNotificationManager();
                            // The flag is written while holding the manager's own monitor.
                            synchronized (manager) {
                                manager.setPaused(true);
                            }
                            break;
                        }
                        case NOTIFICATION_BODY_CLICKED: {
                            // Opens the app on the kill switch screen
                            DeepLinkBuilder builder = new DeepLinkBuilder(controller.context);
                            builder.setNavigationGraph();
                            DeepLinkBuilder.setDestination(builder, R.id.killSwitchFragment);
                            builder.launch();
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // These categories are accepted but have no action here.
                case NOTIFICATION_DISMISS:
                    break;
                case AUTOCONNECT:
                    // Autoconnect events are dropped while the challenge state is active.
                    if (!VpnApplication.Companion.get().challengeState.isActive()) {
                        businessLogic.connectionController.onAutoconnectEvent(AppConstants.AutoconnectEvent.valueOf(eventKey));
                    }
                    break;
                case ALARM_EVENT:
                    break;
                case WIDGET:
                    break;
            }
        }
    }

    public enum ExternalEventCategory {
        WIDGET,
        NOTIFICATION,
        AUTOCONNECT,
        NOTIFICATION_DISMISS,
        ALARM_EVENT
    }

}
