package com.rallerex.vyprvpn.app.service.controller;

import android.content.Context;

import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;

/** The older main screen's services (VpnApplication.services). */
public class Services {
    public final ServiceState state;
    public final ConnectionTracker connectionTracker = new ConnectionTracker();
    public final AppVersionTracker versionTracker;
    public final ServiceController controller;
    /** The last error message of the older business logic. */
    public String errorMessage;

    public Services(Context context, AppSettings settings, ServiceState state, ServiceController controller) {
        this.state = state;
        this.versionTracker = new AppVersionTracker(context, settings);
        this.controller = controller;
    }
}
