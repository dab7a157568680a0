package com.rallerex.vyprvpn.app.service.controller;

import com.rallerex.vyprvpn.app.common.GlobalStateManager;
import com.rallerex.vyprvpn.app.common.VpnConstants;

import app.util.AppHelpers;

/**
 * The connection state as the older screens read it (VpnConstants.ConnectionState), kept up to
 * date from the current program's GlobalStateManager. Read under two names: state and
 * connectionState.
 */
public class ConnectionStatus {
    public VpnConstants.ConnectionState state = VpnConstants.ConnectionState.DISCONNECTED;
    public VpnConstants.ConnectionState connectionState = state;

    /** Follows the global connection state from now on (called on the main thread). */
    public void observe(final GlobalStateManager globalStateManager) {
        globalStateManager.getConnectionState().observeForever(value -> {
            VpnConstants.ConnectionState newState;
            if (AppHelpers.isConnectedState(globalStateManager)) {
                newState = VpnConstants.ConnectionState.CONNECTED;
            } else if (AppHelpers.isDisconnectedState(globalStateManager)) {
                newState = VpnConstants.ConnectionState.DISCONNECTED;
            } else if (value.getState() == com.rallerex.vyprvpn.app.common.states.ConnectionState.DISCONNECTING) {
                newState = VpnConstants.ConnectionState.DISCONNECTING;
            } else {
                newState = VpnConstants.ConnectionState.CONNECTING;
            }
            state = newState;
            connectionState = newState;
        });
    }
}
