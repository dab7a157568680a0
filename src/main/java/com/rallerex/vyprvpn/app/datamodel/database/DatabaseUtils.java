package com.rallerex.vyprvpn.app.datamodel.database;

import android.content.Context;

/**
 * Named one-time flags of the older screens ("account_created"), kept as booleans in the user
 * preference file that AppSettings and UserSettingsWrapper use. A flag once set stays set.
 */
public final class DatabaseUtils {

    private static final String PREFERENCE_FILE = "VyprUserPrefs";

    private DatabaseUtils() {
    }

    public static void setFlag(Context context, String flag) {
        new PreferenceFile(context, PREFERENCE_FILE).putBoolean(flag, true);
    }

    public static boolean getFlag(Context context, String flag) {
        return new PreferenceFile(context, PREFERENCE_FILE).getBoolean(flag, false);
    }

    public static boolean hasFlag(Context context, String flag) {
        return getFlag(context, flag);
    }

    public static boolean isFlagSet(Context context, String flag) {
        return getFlag(context, flag);
    }
}
