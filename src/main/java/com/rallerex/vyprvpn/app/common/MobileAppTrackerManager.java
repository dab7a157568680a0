/*
 * Reports account actions to the MobileAppTracker library as named events. init passes the
 * application context and the two identifiers to the library; each send method then returns early
 * when isNotAllowed is true, otherwise takes the shared tracker from getInstance, sets the user's
 * email and measures one action name.
 */
package com.rallerex.vyprvpn.app.common;

import android.content.Context;

import com.mobileapptracker.MobileAppTracker;

/**
 * Sends registration and button press events to MobileAppTracker.
 */

public class MobileAppTrackerManager {

    /**
     * Event names as the tracker records them; renaming one changes what is reported for that
     * action.
     */
    private static final String CREATE_ACCOUNT_BUTTON_ACTION = "create_account_button";
    private static final String UPGRADE_BUTTON_ACTION = "upgrade_button";
    private static final String REGISTRATION_ACTION = "registration";

    // The sign up button is reported the same way as the upgrade events.
    private static final String SIGN_UP_BUTTON_ACTION = UPGRADE_BUTTON_ACTION;

    public static void init(Context applicationContext, String advertiserId, String conversationKey) {

        // The send methods below read the shared tracker through getInstance rather than keeping a
        // reference of their own.
        MobileAppTracker.init(applicationContext, advertiserId, conversationKey);

    }

    // Compares the build type against "release".
    public static boolean isNotAllowed() {
        return !"release".equals("release");
    }

    public static void sendCreateAccountButtonPressEvent(final String userEmail) {
        if (isNotAllowed()) {
            return;
        }
        // The email is set on the shared instance before the event is measured.
        MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.setUserEmail(userEmail);
        mobileAppTracker.measureEvent(CREATE_ACCOUNT_BUTTON_ACTION);
    }

    public static void sendRegistrationEvent(final String userEmail, final String userId) {
        if (isNotAllowed()) {
            return;
        }
        MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.setUserEmail(userEmail);
        // Registration is the only event that also sets the user id before measuring.
        mobileAppTracker.setUserId(userId);
        mobileAppTracker.measureEvent(REGISTRATION_ACTION);
    }

    public static void sendSignUpButtonPressEvent(final String userEmail) {
        if (isNotAllowed()) {
            return;
        }

        MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.setUserEmail(userEmail);
        mobileAppTracker.measureEvent(SIGN_UP_BUTTON_ACTION);
    }

    public static void sendUpgradeButtonPressEvent(final String userEmail) {
        if (isNotAllowed()) {
            return;
        }
        MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.setUserEmail(userEmail);
        mobileAppTracker.measureEvent(UPGRADE_BUTTON_ACTION);
    }
}
