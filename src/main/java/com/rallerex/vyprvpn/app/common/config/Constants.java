package com.rallerex.vyprvpn.app.common.config;

import com.rallerex.vyprvpn.app.common.analytics.AdjustManager;

/**
 * App-wide switches of the older screens.
 */
public final class Constants {

    private Constants() {
    }

    /**
     * Adjust is told about the app's resume and pause only while the user lets the app collect
     * usage data ("improve VyprVPN").
     */
    public static boolean useAdjust() {
        return AdjustManager.isImproveVyprvpnEnabled();
    }
}
