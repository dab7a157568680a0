/*
 * Receives a server and its new favorite flag after a row's star is tapped.
 */
package com.rallerex.vyprvpn.app.frontend.ui.serverselector;

import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;

public interface FavoritesHolder {
    public void FavoriteStatusChangedForServer(ServerObject server, boolean newStatus);
}
