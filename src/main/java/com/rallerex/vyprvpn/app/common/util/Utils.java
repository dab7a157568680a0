package com.rallerex.vyprvpn.app.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import app.util2.BrowserLauncher;

/**
 * General helpers of the older classes (written from their callers). The version text comes from
 * the current program's BrowserLauncher.
 */
public final class Utils {
    private static final String[] TRAFFIC_UNITS = {"bps", "Kbps", "Mbps", "Gbps", "Tbps"};

    private Utils() {
    }

    public static String getAppVersion(Context context, boolean withCode) {
        return BrowserLauncher.getVersionText(context, withCode);
    }

    /** The same text, URL-encoded when it goes into a link. */
    public static String getAppVersion(Context context, boolean withCode, boolean encoded) {
        String version = getAppVersion(context, withCode);
        return encoded ? Uri.encode(version) : version;
    }

    /** The 32-digit lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bits per second with a 1000 step, e.g. 1536000 gives "1.5 Mbps". */
    public static String formatTrafficString(Long bitsPerSecond) {
        double value = bitsPerSecond == null ? 0 : bitsPerSecond;
        int unit = 0;
        while (value >= 1000 && unit < TRAFFIC_UNITS.length - 1) {
            value /= 1000;
            unit++;
        }
        return unit == 0
                ? String.format(Locale.US, "%d %s", (long) value, TRAFFIC_UNITS[unit])
                : String.format(Locale.US, "%.1f %s", value, TRAFFIC_UNITS[unit]);
    }

    /** Installed and never updated since. */
    public static boolean isFreshInstall(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
