package com.rallerex.vyprvpn.app.service.state;

import com.rallerex.vyprvpn.app.common.GlobalStateManager;
import com.rallerex.vyprvpn.app.common.states.ConnectionState;
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState;

/**
 * The connection as the older widgets show it (VpnApplication.component.connectionInfo): the
 * current program's state, when the connection started (elapsed realtime), and the failure that
 * the last disconnect left, kept up to date from the GlobalStateManager.
 */
public class VpnConnectionInfo {
    public ConnectionState state = ConnectionState.DISCONNECTED;
    public long connectedTime;
    /** Set when the connection ended in a failure; null otherwise. */
    public String pendingError;

    /** Follows the global state from now on (called on the main thread). */
    public void observe(GlobalStateManager globalStateManager) {
        globalStateManager.getConnectionState().observeForever(value -> {
            state = value.getState();
            pendingError = value.getSubState() == ConnectionSubState.DISCONNECTED_FAILED
                    ? value.getSubState().name() : null;
        });
        globalStateManager.getConnectionTimeState().observeForever(time -> {
            if (time != null && time.getConnected()) {
                connectedTime = time.getTime();
            }
        });
    }
}
