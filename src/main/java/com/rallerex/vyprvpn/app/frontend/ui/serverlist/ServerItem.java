/*
 * Holds one server plus the row state the list needs: a fixed fastest flag and a mutable ping.
 * setPing updates the ping, and reset() returns it to the NO_PING sentinel.
 */
package com.rallerex.vyprvpn.app.frontend.ui.serverlist;

import android.content.Context;

import com.rallerex.vyprvpn.app.datamodel.model.ServerInfo;

/**
 * A server row with its last ping (written from its caller, ServerSelectActivity); -100 means not
 * measured.
 */
public class ServerItem implements ServerListItem {
    public static final int NO_PING = -100;

    public final ServerInfo server;
    public final Context context;
    public final ServerListListener listener;
    public final boolean fastest;
    /**
     * Starts unmeasured; ServerListAdapter shows empty ping text while the value equals NO_PING.
     */
    public int ping = NO_PING;

    public ServerItem(ServerInfo server, Context context, ServerListListener listener, boolean fastest) {
        this.server = server;
        this.context = context;
        this.listener = listener;
        this.fastest = fastest;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }

    @Override
    public ServerInfo getServerInfo() {
        return server;
    }

    @Override
    public String getName() {
        return server.name;
    }

    @Override
    public void reset() {
        ping = NO_PING;
    }
}
