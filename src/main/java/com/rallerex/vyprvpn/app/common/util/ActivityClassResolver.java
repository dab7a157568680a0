package com.rallerex.vyprvpn.app.common.util;

import com.rallerex.vyprvpn.app.frontend.ui.activities.ContactSupportActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.ServerSelectActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsMainPageActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsPerAppActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsUpgradeActivity;

/**
 * The screen that a launch destination (a deep link's screen name, or the task to continue with
 * after signing in) opens on top of the main screen; null for a name that opens no screen of its
 * own.
 */
public final class ActivityClassResolver {
    private ActivityClassResolver() {
    }

    public static Class<?> resolve(String destination) {
        if (destination == null) {
            return null;
        }
        switch (destination) {
            case "settings":
                return SettingsMainPageActivity.class;
            case "server_list":
                return ServerSelectActivity.class;
            case "upgrade":
                return SettingsUpgradeActivity.class;
            case "per_app":
                return SettingsPerAppActivity.class;
            case "contact_support":
                return ContactSupportActivity.class;
            default:
                return null;
        }
    }
}
