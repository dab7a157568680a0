// Stand-in for the Apptentive engagement SDK (not served by Maven): the older per-app feature
// dialog reports an event with Apptentive.engage. No engagement prompts are shown: engage returns
// false (nothing shown).
package com.apptentive.android.sdk;

import android.content.Context;

public final class Apptentive {
    private Apptentive() {
    }

    public static boolean engage(Context context, String event) {
        return false;
    }
}
