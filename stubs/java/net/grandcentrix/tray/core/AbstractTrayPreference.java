/*
 * Stand-in for the Tray library's AbstractTrayPreference (net.grandcentrix:tray, not served by
 * Maven): string reads from a Tray store and its clean-up, as the old app's preferences migration
 * uses them.
 */
package net.grandcentrix.tray.core;

import android.util.Log;

public abstract class AbstractTrayPreference {

    private final TrayStorage mStorage;

    protected AbstractTrayPreference(TrayStorage storage) {
        mStorage = storage;
    }

    /** The stored item, or null when the key is not stored. */
    public TrayItem getPref(String key) {
        return mStorage.get(key);
    }

    public String getString(String key) throws ItemNotFoundException {
        final TrayItem pref = getPref(key);
        if (pref == null) {
            throw new ItemNotFoundException("Value for Key <%s> not found", key);
        }
        return pref.value();
    }

    /** Removes every item of this module. */
    public boolean clear() {
        final boolean success = mStorage.clear();
        Log.v("Tray", "cleared " + (success ? "successful" : "failed") + " " + this);
        return success;
    }

    /** A value read for a number type must not be null. */
    public static void assertNotNull(Class<?> type, String value, String key) throws WrongTypeException {
        if (value == null) {
            throw new WrongTypeException("The value for key <" + key + "> is null. You obviously saved this value as String and try to access it with type "
                    + type.getSimpleName() + " which cannot be null.");
        }
    }
}
