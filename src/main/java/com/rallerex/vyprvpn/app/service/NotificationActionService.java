/*
 * Turns notification and autoconnect events into intents addressed to this service, and on
 * handling such an intent routes it by category and key to the business logic, the notification
 * manager or an in-app deep link. Callers build intents with the static factories, which store the
 * category and key both as extras and inside the action string. The handler reads both extras
 * back, converts them with enum valueOf, and acts only when the intent and both extras are
 * present. Connect and disconnect requests from this path are always tagged with the notification
 * connect type.
 */
package com.rallerex.vyprvpn.app.service;

import android.content.Context;
import android.content.Intent;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi;
import com.rallerex.vyprvpn.app.service.notifications.VyprNotificationManager;

import com.rallerex.vyprvpn.app.common.logging.AppLogger;

import androidx.navigation.NavDeepLinkBuilder;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

@AndroidEntryPoint
public class NotificationActionService extends Hilt_NotificationActionService {

    public static final int defaultEventCode = 0;
    /**
     * Injected by Hilt; receives connect, disconnect and autoconnect requests decoded from
     * incoming intents.
     */
    @Inject
    public BusinessLogicUi businessLogicUi;
    @Inject
    public VyprNotificationManager vyprNotificationManager;

    public NotificationActionService() {
        super("NotificationActionService");
    }

    /**
     * Wraps an autoconnect event under the AUTOCONNECT category, so onHandleIntent passes its key
     * on to handleExternalAutoconnectEvent.
     */
    public static Intent createAutoconnectIntent(Context context, AppConstants.AutoconnectEvent event) {
        return createEventIntent(context, ExternalEventCategory.AUTOCONNECT.toString(), event.toString());
    }

    /**
     * eventCategory must be the name of an ExternalEventCategory constant and eventKey the name of
     * a constant in the enum that category expects, otherwise valueOf in onHandleIntent throws
     * IllegalArgumentException.
     */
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
    public final void onHandleIntent(Intent intent) {
        // A null intent or a missing extra makes the call a no-op, so the valueOf calls below
        // never receive null.
        if (intent != null && intent.getStringExtra("EventCategory") != null && intent.getStringExtra("EventKey") != null) {
            final NotificationActionService.ExternalEventCategory eventCategory = NotificationActionService.ExternalEventCategory.valueOf(intent.getStringExtra("EventCategory"));
            final String eventKey = intent.getStringExtra("EventKey");

            AppLogger.info("start service with: " + eventCategory + ", " + eventKey);

            switch (eventCategory) {
                case NOTIFICATION: {
                    BusinessLogicUi controller = businessLogicUi;
                    // The key must name a NotificationEvent; connect and disconnect requests from
                    // this branch are always tagged as coming from the notification UI.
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
                            VyprNotificationManager manager = vyprNotificationManager;
                            // Locks the manager while setting the paused flag, so the change does
                            // not interleave with other code synchronized on the same instance.
                            synchronized (manager) {
                                manager.setPaused(true);
                            }
                            break;
                        }
                        case NOTIFICATION_BODY_CLICKED: {
                            // Opens the app on the kill switch screen
                            NavDeepLinkBuilder builder = new NavDeepLinkBuilder(this);
                            builder.setGraph(R.navigation.nav_graph);
                            builder.setDestination(R.id.killSwitchFragment);
                            try {
                                // send throws CanceledException if the pending intent has been
                                // cancelled; the error is logged and the click has no further
                                // effect.
                                builder.createPendingIntent().send();
                            } catch (android.app.PendingIntent.CanceledException e) {
                                AppLogger.error(e);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // These categories are accepted but trigger no action here.
                case NOTIFICATION_DISMISS:
                    break;
                case AUTOCONNECT:
                    // The key must name an AutoconnectEvent, for example TRIGGER_CONNECT_APP as
                    // sent by AppMonitorService.
                    businessLogicUi.handleExternalAutoconnectEvent(AppConstants.AutoconnectEvent.valueOf(eventKey));
                    break;
                case ALARM_EVENT:
                    break;
                case WIDGET:
                    break;
            }
        }
    }

    /**
     * Constant names are the exact strings stored in the EventCategory extra and embedded in the
     * action.
     */
    public enum ExternalEventCategory {
        WIDGET,
        NOTIFICATION,
        AUTOCONNECT,
        NOTIFICATION_DISMISS,
        ALARM_EVENT
    }

}
