package com.rallerex.vyprvpn.app.common.util;

import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;

/** The free account's data use for the settings page's gauge. */
public final class UsageCalculator {
    private UsageCalculator() {
    }

    /**
     * {bytes used, percent of the data limit used (0..100)}; the percent is 0 without a limit.
     */
    public static long[] getUsage(AppSettings settings) {
        long limit = settings.getDataLimitBytes();
        long used = settings.getUsedBytes();
        long percent = limit > 0 ? Math.min(100, used * 100 / limit) : 0;
        return new long[]{used, percent};
    }
}
