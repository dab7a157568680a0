// Stand-in for the Crashlytics NDK kit (not served by Maven; no native crash reporting here).
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
