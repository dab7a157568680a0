// Stand-in for Crashlytics' CrashlyticsListener (Crashlytics is not served by Maven).
package com.crashlytics.android.core;

public interface CrashlyticsListener {
    void crashlyticsDidDetectCrashDuringPreviousExecution();
}
