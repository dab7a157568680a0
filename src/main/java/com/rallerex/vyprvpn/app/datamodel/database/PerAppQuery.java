package com.rallerex.vyprvpn.app.datamodel.database;

import android.content.Context;
import android.support.v4.content.CursorLoader;

/**
 * The per-app settings list of the older settings screen, as a support-library loader: the same
 * query on PerAppSettingsTable (filters, search words, sort order) that
 * DatabaseWrapper.getPerAppCursorLoader builds.
 */
public final class PerAppQuery {

    private PerAppQuery() {
    }

    /** The server list's query (VpnApplication.getPerAppQuery()): the current server table. */
    public static final PerAppQuery SERVERS = new PerAppQuery();

    public java.util.ArrayList<com.rallerex.vyprvpn.app.datamodel.model.ServerInfo> getAllServers() {
        return com.rallerex.vyprvpn.app.VpnApplication.instance.serverManager.getAllServers();
    }

    /** null when no server has this id. */
    public com.rallerex.vyprvpn.app.datamodel.model.ServerInfo getServer(String id) {
        return com.rallerex.vyprvpn.app.VpnApplication.instance.serverManager.getServer(id);
    }

    /** searchText: null or empty for no search. */
    public static CursorLoader createLoader(Context context, String searchText) {
        android.content.CursorLoader query =
                DatabaseWrapper.getInstance(context).getPerAppCursorLoader(context, searchText);
        return new CursorLoader(context, query.getUri(), query.getProjection(),
                query.getSelection(), query.getSelectionArgs(), query.getSortOrder());
    }
}
