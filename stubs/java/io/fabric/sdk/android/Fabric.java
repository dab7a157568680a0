// Stand-in for Fabric (not served by Maven; the older main screen starts Crashlytics through it).
// There is no crash-reporting service here: starting the kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
