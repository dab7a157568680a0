package com.rallerex.vyprvpn.app.service.controller;

import com.rallerex.vyprvpn.app.VpnApplication;

import app.component.VpnApplicationComponent;

/**
 * The VPN permission answers and interface errors the older screens report
 * (VpnApplication.vpnController.connectionManager), handed to the current business logic.
 */
public class ConnectionManager {
    private VpnApplicationComponent component() {
        return (VpnApplicationComponent) VpnApplication.instance.generatedComponent();
    }

    public void onVpnPermissionGranted() {
        component().businessLogicUi.get().vpnPermissionGranted();
    }

    public void onVpnPermissionDenied() {
        component().businessLogicUi.get().vpnPermissionDenied();
    }

    /** The VPN interface could not be made: the VPN service is stopped. */
    public void onVirtualInterfaceError() {
        component().businessLogicVpn.get().stopVpnService(true);
    }
}
