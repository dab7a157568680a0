/*
 * Handles the result of a permission request by logging the whole permission map and reading the
 * notification-posting grant.
 */
package app.mainscreen;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

import com.rallerex.vyprvpn.app.common.logging.Logger;

public final class NotificationPermissionCallback implements ActivityResultCallback<Map<String, Boolean>> {
    @Override
    public final void onActivityResult(Map<String, Boolean> result) {
        Map<String, Boolean> results = result;
        Logger.Companion companion = Logger.Companion;
        companion.log("Granted notification permissions [" + results + "]");
        // A missing key falls back to FALSE instead of null.
        Boolean get = results.getOrDefault("android.permission.POST_NOTIFICATIONS", Boolean.FALSE);
        // The granted flag is read but not used further.
        get.booleanValue();
    }
}
