package com.rallerex.vyprvpn.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.MixPanelManager;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic;

/**
 * Passes widget, notification and autoconnect events from start intents on to the business logic.
 * It also hands in-process clients a local binder.
 */
public class VpnApplicationService extends Service {

    private static final String TAG = "VpnApplicationService";
    private static final String EVENT_CATEGORY = "EventCategory";
    private static final String EVENT_KEY = "EventKey";
    private BusinessLogic businessLogic;
    private static final String EXTRA_PASSWORD = "EncryptedPassword";
    /** UserSettingsWrapper's encrypted password in its don't-save mode, kept only in memory. */
    private String password;

    /**
     * Constant names are written into start intents as strings and read back with valueOf().
     * Renaming a constant breaks intents that were built from the old name. NOTIFICATION_DISMISS
     * has no factory method here and goes to the default branch.
     */
    private enum ExternalEventCategory {
        WIDGET,
        NOTIFICATION,
        AUTOCONNECT
        ,
        NOTIFICATION_DISMISS
    }

    // Binder given to service clients.
    public class LocalBinder extends Binder {
        public VpnApplicationService getService() {
            // Return this instance of VpnApplicationService so clients can call public methods.
            return VpnApplicationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate always runs before onStartCommand, so businessLogic is set before any event is
        // dispatched.
        businessLogic = VpnApplication.getInstance().getBusinessLogic();
        businessLogic.setVpnApplicationServiceHolder(this);

        // As soon as the service is created, notify the Mixpanel settings receiver. The intent
        // names the receiver and no action, so it goes out as the system's explicit broadcast.
        Intent i = new Intent(this, MixPanelManager.SettingsEventReceiver.class);
        sendBroadcast(i);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatch the external event carried by the start intent.
        if (intent != null) {
            // A start that hands over the encrypted password only stores it.
            if (intent.hasExtra(EXTRA_PASSWORD)) {
                password = intent.getStringExtra(EXTRA_PASSWORD);
                return START_STICKY;
            }
            // The intent is null when the system restarts this sticky service, so nothing is
            // dispatched then. valueOf() throws NullPointerException for a missing extra and
            // IllegalArgumentException for an unknown name. The same applies to the event key in
            // each case.
            ExternalEventCategory eventCategory = ExternalEventCategory.valueOf(intent.getStringExtra(EVENT_CATEGORY));
            String eventKey = intent.getStringExtra(EVENT_KEY);

            switch (eventCategory) {
                case WIDGET:
                    businessLogic.getBusinessLogicUi().postExternalWidgetEvent(AppConstants.WidgetEvent.valueOf(eventKey));
                    break;

                case NOTIFICATION:
                    startService(NotificationActionService.createEventIntent(this, eventCategory.toString(), eventKey));
                    break;

                case AUTOCONNECT:
                    businessLogic.getBusinessLogicUi().handleExternalAutoconnectEvent(AppConstants.AutoconnectEvent.valueOf(eventKey));
                    break;

                default:
                    break;
            }
        }

        // If we get killed after returning from here, restart the service
        return START_STICKY;
    }

    /**
     * The same binder instance is returned for every bind.
     */
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public String getPassword() {
        return password;
    }

    /** Starts the service with the encrypted password to keep (UserSettingsWrapper). */
    public static Intent createStartIntent(Context packageContext, String encryptedPassword) {
        return new Intent(packageContext, VpnApplicationService.class).putExtra(EXTRA_PASSWORD, encryptedPassword);
    }

    public static Intent createStartFromWidgetIntent(Context packageContext, AppConstants.WidgetEvent widgetEvent) {

        return createStartIntent(packageContext, ExternalEventCategory.WIDGET.toString(), widgetEvent.toString());
    }

    public static Intent createStartFromNotificationIntent(Context packageContext, AppConstants.NotificationEvent notificationEvent) {

        return createStartIntent(packageContext, ExternalEventCategory.NOTIFICATION.toString(), notificationEvent.toString());
    }

    public static Intent createStartFromAutoconnectIntent(Context packageContext, AppConstants.AutoconnectEvent autoConnectEvent) {

        return createStartIntent(packageContext, ExternalEventCategory.AUTOCONNECT.toString(), autoConnectEvent.toString());
    }

    private static Intent createStartIntent(Context packageContext, String externalEventCategoryString, String eventKeyString) {

        Intent intent = new Intent(packageContext, VpnApplicationService.class);
        intent.putExtra(EVENT_KEY, eventKeyString);
        intent.putExtra(EVENT_CATEGORY, externalEventCategoryString);

        // Differentiate the intent using the action string (this will guarantee that a similar intent won't cause onStartCommand to not get called)
        String packageName = "com.rallerex.vyprvpn.app.service.";
        // For a widget event the action becomes "com.rallerex.vyprvpn.app.service.WIDGET.<event
        // name>". Intent matching ignores extras, so without a distinct action, intents for
        // different events would count as equal.
        intent.setAction(packageName + externalEventCategoryString + "." + eventKeyString);

        return intent;
    }
}
