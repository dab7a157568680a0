package com.rallerex.vyprvpn.app.common.analytics.events;

import com.rallerex.vyprvpn.mixpanel.MixpanelEvent;

/**
 * An analytics event of the older screens (written from its callers): a name and properties,
 * sent as the current program's MixpanelEvent by AnalyticsTracker.
 */
public class AnalyticsEvent {
    public final MixpanelEvent event;

    protected AnalyticsEvent(MixpanelEvent event) {
        this.event = event;
    }

    public static class Builder {
        private final MixpanelEvent.Builder builder;

        public Builder(String name) {
            builder = new MixpanelEvent.Builder(name);
        }

        public Builder add(String key, boolean value) {
            builder.addBoolean(key, value);
            return this;
        }

        public Builder add(String key, Object value) {
            builder.addProperty(key, String.valueOf(value));
            return this;
        }

        public Builder addProperty(String key, Object value) {
            return add(key, value);
        }

        public Builder putProperty(String key, Object value) {
            return add(key, value);
        }

        public Builder addParam(String key, Object value) {
            return add(key, value);
        }

        public AnalyticsEvent build() {
            return new AnalyticsEvent(new MixpanelEvent(builder));
        }
    }

    /** The builder under the name the login and settings screens use. */
    public static class AnalyticsEventBuilder extends Builder {
        public AnalyticsEventBuilder(String name) {
            super(name);
        }
    }
}
