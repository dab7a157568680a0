package com.rallerex.vyprvpn.app.service.controller;

/** The VPN connection state as the older settings screens ask for it (vpnManager.networkState). */
public class NetworkState {
    public enum VpnConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    private final ConnectionStatus status;

    public NetworkState(ConnectionStatus status) {
        this.status = status;
    }

    public VpnConnectionState getState() {
        return VpnConnectionState.valueOf(status.state.name());
    }

    public boolean isDisconnected() {
        return getState() == VpnConnectionState.DISCONNECTED;
    }
}
