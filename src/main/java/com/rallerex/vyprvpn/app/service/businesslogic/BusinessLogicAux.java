/*
 * Listens for network connectivity changes for the BusinessLogic it was built with, and asks it to
 * refresh the WAN IP whenever the network comes back.
 */
package com.rallerex.vyprvpn.app.service.businesslogic;

import com.rallerex.vyprvpn.app.common.util.NetworkConnectivity;
import com.google.analytics.tracking.android.Tracker;

public class BusinessLogicAux implements NetworkConnectivity.ConnectivityListener {
    private BusinessLogic mBusinessLogic;
    public Tracker mGaTracker;

    public BusinessLogicAux(BusinessLogic businessLogic) {
        mBusinessLogic = businessLogic;
        // Registering in the constructor means each instance receives connectivity callbacks as
        // soon as it exists.
        NetworkConnectivity.addConnectivityListener(this);
    }

    public void sendSessionStartAnalyticsEvent() {
    }

    public void sendSessionStopAnalyticsEvent() {
    }

    @Override
    public void onConnectivityChange(boolean connected) {
        if (connected) {
            // Only a regained connection triggers a refresh; losing the network does nothing.
            mBusinessLogic.refreshWanIp(0);
        }
    }
}
