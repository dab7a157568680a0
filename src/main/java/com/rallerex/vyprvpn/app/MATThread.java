package com.rallerex.vyprvpn.app;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mobileapptracker.MobileAppTracker;

/**
 * Sets the Google advertising ID on MobileAppTracker, falling back to the
 * Android ID when the advertising ID can't be fetched.
 */
public class MATThread implements Runnable {
    public MobileAppTracker mobileAppTracker = null;
    public Context context = null;

    public MATThread(Context context, MobileAppTracker mobileAppTracker) {
        this.mobileAppTracker = mobileAppTracker;
        this.context = context;
    }

    @Override
    public void run() {
        // Fetching the advertising ID blocks, and Play services refuses it on the main thread, so
        // run this on a worker thread. Any failure, including that refusal, falls back to the
        // Android ID below.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            mobileAppTracker.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
    }
}
