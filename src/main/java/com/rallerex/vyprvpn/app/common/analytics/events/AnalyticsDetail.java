package com.rallerex.vyprvpn.app.common.analytics.events;

/** The detail (e.g. the failure cause) that goes with a connection status change. */
public class AnalyticsDetail {
    public final String detail;

    public AnalyticsDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return detail;
    }
}
