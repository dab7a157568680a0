package com.rallerex.vyprvpn.app.common.util;

import java.util.Locale;

/**
 * Helpers of the older version.
 */
public final class Utils {

    private static final String[] TRAFFIC_UNITS = {"bps", "Kbps", "Mbps", "Gbps", "Tbps"};

    private Utils() {
    }

    /**
     * A rate in bits per second as text in the largest unit that keeps the value at 1 or more,
     * e.g. 1500 gives "1.5 Kbps" and 800 gives "800 bps".
     */
    public static String formatTrafficString(Long bitsPerSecond) {
        double value = bitsPerSecond;
        int unit = 0;
        while (value >= 1000 && unit < TRAFFIC_UNITS.length - 1) {
            value /= 1000;
            unit++;
        }
        if (unit == 0) {
            return String.format(Locale.US, "%d %s", bitsPerSecond, TRAFFIC_UNITS[0]);
        }
        return String.format(Locale.US, "%.1f %s", value, TRAFFIC_UNITS[unit]);
    }
}
