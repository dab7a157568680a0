package com.rallerex.vyprvpn.app.service.controller;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.VpnConstants;
import com.rallerex.vyprvpn.app.common.analytics.events.AnalyticsDetail;

/**
 * The OpenVPN logger state the older main screen checks after a native crash
 * ("openvpn_logger_state"), and the failed status it then logs.
 */
public class ConnectionTracker {
    public void setState(int state) {
        VpnApplication.instance.settings.prefs.putInt("openvpn_logger_state", state);
    }

    public void setStatus(VpnConstants.ConnectionStatus status, AnalyticsDetail detail) {
        if (status == VpnConstants.ConnectionStatus.FAILED) {
            VpnApplication.instance.connectionLogger.logConnectFailure(0L, String.valueOf(detail), null);
        }
    }
}
