/*
 * Stand-in for the Tray library's AppPreferences (net.grandcentrix:tray, not served by Maven):
 * the old app's preferences store, which TrayToDataStoreMigration reads once and then clears.
 * The app's module of the store, kept in the tray.db database.
 */
package net.grandcentrix.tray;

import android.content.Context;

import net.grandcentrix.tray.core.AbstractTrayPreference;
import net.grandcentrix.tray.core.TrayStorage;

public class AppPreferences extends AbstractTrayPreference {

    public AppPreferences(Context context) {
        super(new TrayStorage(context, context.getPackageName(), TrayStorage.Type.USER));
    }
}
