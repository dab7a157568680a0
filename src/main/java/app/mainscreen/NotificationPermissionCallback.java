package app.mainscreen;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

import logging.Logger;

public final class NotificationPermissionCallback implements ActivityResultCallback {
    @Override
    public final void onActivityResult(Object result) {
        // The result is read as a Map keyed by permission name.
        Map results = (Map) result;
        Logger.Companion companion = Logger.Companion;
        companion.log("Granted notification permissions [" + results + "]");
        // A missing entry reads as false, and the value must be a Boolean or the cast throws.
        Object get = results.getOrDefault("android.permission.POST_NOTIFICATIONS", false);
        // The granted flag is read but not used further.
        ((Boolean) get).booleanValue();
    }
}
