/*
 * Reads the user's opt-in setting and defines events, each Event holding an AdjustEvent whose
 * constructor discards the token it is given.
 */
package com.rallerex.vyprvpn.app.common.analytics;

import com.rallerex.vyprvpn.app.VpnApplication;

import java.util.Objects;

public class AdjustManager {
    public static boolean isImproveVyprvpnEnabled() {
        // Defaults to true when the setting was never stored.
        return VpnApplication.instance.settings.getBoolean("improve_vyprvpn", true);
    }

    public static class AdjustEvent {
        public AdjustEvent(String eventToken) {
        }
    }

    public enum Event {
        CREATE_ACCOUNT_SUCCESS(new AdjustEvent("ADJUST_EVENT_TOKEN"));

        public final AdjustEvent adjustEvent;

        Event(AdjustEvent adjustEvent) {
            this.adjustEvent = adjustEvent;
        }

        @Override
        public String toString() {
            // Throws NullPointerException if the event is null.
            Objects.requireNonNull(this.adjustEvent);
            return "ADJUST_EVENT_TOKEN";
        }
    }
}
