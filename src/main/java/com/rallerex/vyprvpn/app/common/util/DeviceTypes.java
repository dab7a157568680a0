package com.rallerex.vyprvpn.app.common.util;

import android.content.pm.PackageManager;

import com.rallerex.vyprvpn.app.VpnApplication;

/**
 * Where this install can buy a subscription (written from its callers in the older sign-in and
 * settings screens): only {@link #GOOGLE_PLAY} devices sign up and pay inside the app; the others
 * open the web sign-up page, and the settings pages hide the Play-only sections.
 */
public final class DeviceTypes {
    /** No Google Play store on the device. */
    public static final int THIRD_PARTY = 2;
    /** Google Play store present: in-app sign-up and billing. */
    public static final int GOOGLE_PLAY = 3;

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private DeviceTypes() {
    }

    public static int getDeviceType() {
        try {
            VpnApplication.getInstance().getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return GOOGLE_PLAY;
        } catch (PackageManager.NameNotFoundException e) {
            return THIRD_PARTY;
        }
    }
}
