package com.rallerex.vyprvpn.app.service.controller;

/** The older screens' VPN side (VpnApplication.backend): the controller and the connection state. */
public class Backend {
    public final VpnController vpnController;
    public final ConnectionStatus connectionInfo;

    public Backend(VpnController vpnController, ConnectionStatus connectionInfo) {
        this.vpnController = vpnController;
        this.connectionInfo = connectionInfo;
    }
}
