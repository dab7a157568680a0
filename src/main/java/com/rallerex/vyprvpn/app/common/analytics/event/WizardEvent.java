package com.rallerex.vyprvpn.app.common.analytics.event;

import com.rallerex.vyprvpn.app.common.analytics.events.AnalyticsEvent;

/**
 * The wizard's analytics event (WizardActivity): an AnalyticsEvent whose properties are given
 * with with(key, value), so that AnalyticsTracker.track sends it like the others.
 */
public class WizardEvent extends AnalyticsEvent {
    WizardEvent(AnalyticsEvent event) {
        super(event.event);
    }

    public static class Builder extends AnalyticsEvent.Builder {
        public Builder(String name) {
            super(name);
        }

        public Builder with(String key, Object value) {
            add(key, value);
            return this;
        }

        @Override
        public WizardEvent build() {
            return new WizardEvent(super.build());
        }
    }
}
