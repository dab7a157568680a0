package com.rallerex.vyprvpn.app.frontend.ui.serverlist;

import com.rallerex.vyprvpn.app.datamodel.model.ServerInfo;

/**
 * One row of the server list: a group header or a server (written from its caller,
 * ServerSelectActivity).
 */
public interface ServerListItem {
    /** null for a group header. */
    ServerInfo getServerInfo();

    String getName();

    /** Forgets what was measured for the row (the ping). */
    void reset();
}
