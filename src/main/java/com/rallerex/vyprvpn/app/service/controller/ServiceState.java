package com.rallerex.vyprvpn.app.service.controller;

import com.rallerex.vyprvpn.app.common.VpnConstants;

/**
 * What the older main screen keeps across its instances (VpnApplication.services.state), with the
 * connection state it follows.
 */
public class ServiceState extends ConnectionStatus {
    /** True until the main screen has handled the first launch of this process. */
    public boolean isFreshLaunch = true;
    public boolean isMainActivityResumed;
    /** A colour change that came while the main screen was not in front. */
    public boolean backgroundUpdatePending;
    public VpnConstants.ConnectionState pendingBackgroundState = VpnConstants.ConnectionState.DISCONNECTED;
}
