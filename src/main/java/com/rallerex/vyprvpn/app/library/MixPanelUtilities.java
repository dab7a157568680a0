/*
 * Collects operating system, device, screen and app properties into one JSON object for tracking.
 * All keys are filled in order inside one try block. A JSON error or a failed package lookup logs
 * the stack trace and leaves the remaining keys unset.
 */
package com.rallerex.vyprvpn.app.library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.rallerex.vyprvpn.app.common.log.Logger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelUtilities {

    public static void addCommonTracking(Context c, String appType) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("os", "android");
            // SDK_INT is the numeric API level, not the release name.
            obj.put("os version", android.os.Build.VERSION.SDK_INT);
            obj.put("os language", Locale.getDefault().getDisplayLanguage());
            obj.put("device model", android.os.Build.MODEL);
            obj.put("device vendor", android.os.Build.MANUFACTURER);
            obj.put("device architecture", System.getProperty("os.arch"));

            WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics d = new DisplayMetrics();
            display.getMetrics(d);
            // Height comes first, so a portrait screen 1080 pixels wide and 1920 tall gives
            // "1920x1080".
            String deviceSize = new Integer(d.heightPixels).toString() + "x" +
                    new Integer(d.widthPixels).toString();
            obj.put("screen resolution", deviceSize);

            obj.put("app type", appType);
            obj.put("app version",c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName);
            // Unlike "os language" above, which holds a display name such as "English", this holds
            // the language code such as "en".
            obj.put("app language", Locale.getDefault().getLanguage());

        } catch (JSONException e) {
            Logger.printStackTrace(e);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.printStackTrace(e);
        }
    }
}
