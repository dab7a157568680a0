package com.rallerex.vyprvpn.app.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.core.text.TextUtilsCompat;

import com.rallerex.vyprvpn.app.R;

import java.util.Locale;

import app.util2.BrowserLauncher;

/**
 * Device helpers of the older screens (written from their callers). Opening a page and the
 * version name go through the current program's BrowserLauncher.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static void openUrl(String url, Context context) {
        BrowserLauncher.openUrl(context, url);
    }

    public static String getVersionName(Context context, boolean withCode) {
        return BrowserLauncher.getVersionText(context, withCode);
    }

    /** The sw600dp resources mark a tablet. */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isRtl() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isValidIpAddress(String address) {
        return !TextUtils.isEmpty(address) && Patterns.IP_ADDRESS.matcher(address).matches();
    }

    /** Focusing a field opens the soft keyboard; on a phone in landscape it would cover the screen. */
    public static boolean shouldFocusInput(Context context) {
        return isTablet(context) || isPortrait(context);
    }

    /** The free-data meter fits beside the settings only on a tablet or in portrait. */
    public static boolean isUsageMeterEnabled(Context context) {
        return isTablet(context) || isPortrait(context);
    }
}
