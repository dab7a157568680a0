// Stand-in for Crashlytics' core kit (Crashlytics is not served by Maven): it takes the listener
// that the app gives it; with no crash reports kept, it never calls it.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    CrashlyticsCore() {
    }

    public static class Builder {
        private CrashlyticsListener listener;

        public Builder listener(CrashlyticsListener listener) {
            if (this.listener != null) {
                throw new IllegalStateException("listener already set.");
            }
            this.listener = listener;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
