package com.rallerex.vyprvpn.app.frontend.ui.serverlist;

/**
 * The server list's host (written from its caller, ServerSelectActivity, which rebuilds its list
 * in setupToolbar).
 */
public interface ServerListListener {
    /** The list's content changed: the host rebuilds and shows it. */
    void setupToolbar();
}
