package com.rallerex.vyprvpn.app.common.analytics;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.analytics.events.AnalyticsEvent;
import com.rallerex.vyprvpn.mixpanel.MixpanelManager;

/**
 * The older screens' analytics (VpnApplication.analytics / analyticsTracker / analyticsManager):
 * events go to the current program's MixpanelManager; with sendNow the queue is flushed at once.
 */
public class AnalyticsTracker {
    private MixpanelManager manager() {
        return VpnApplication.instance.mixpanelManagerLazy.get();
    }

    public void track(AnalyticsEvent event, boolean sendNow) {
        manager().queueEvent(event.event);
        if (sendNow) {
            flush();
        }
    }

    public void send(AnalyticsEvent event, boolean sendNow) {
        track(event, sendNow);
    }

    public void trackEvent(AnalyticsEvent event, boolean sendNow) {
        track(event, sendNow);
    }

    public void flush() {
        manager().flushEvents();
    }
}
