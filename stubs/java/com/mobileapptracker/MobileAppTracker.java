// Stand-in for the Tune (MobileAppTracker) attribution SDK, which Maven Central doesn't serve: it
// keeps the values the app sets and records each measured event in memory; nothing is sent.
package com.mobileapptracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    private final Context context;
    private final String advertiserId;
    private final String conversionKey;
    private String userEmail;
    private String userId;
    private String googleAdvertisingId;
    private boolean limitAdTrackingEnabled;
    private String androidId;
    private final List<String> measuredEvents = new ArrayList<>();

    private MobileAppTracker(Context context, String advertiserId, String conversionKey) {
        this.context = context;
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new MobileAppTracker(context, advertiserId, conversionKey);
        }
        return instance;
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGoogleAdvertisingId(String googleAdvertisingId, boolean limitAdTrackingEnabled) {
        this.googleAdvertisingId = googleAdvertisingId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    /**
     * In this stub the event name is only kept in a list in this process, unlike the Tune SDK,
     * which sends each measured event to its servers.
     */
    public synchronized void measureEvent(String eventName) {
        measuredEvents.add(eventName);
    }

    public synchronized List<String> getMeasuredEvents() {
        return new ArrayList<>(measuredEvents);
    }
}
