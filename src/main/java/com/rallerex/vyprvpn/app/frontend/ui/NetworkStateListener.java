package com.rallerex.vyprvpn.app.frontend.ui;

import com.rallerex.vyprvpn.app.service.events.ConnectionStateEvent;

/**
 * A fragment of ActivityMain that follows the connection state (written from its caller,
 * ActivityMain.getStateAndUpdate).
 */
public interface NetworkStateListener {
    void onNetworkStateUpdate(ConnectionStateEvent event);
}
