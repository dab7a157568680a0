/*
 * Groups server rows under one optional title and flattens them into the adapter's entry list,
 * with the header first and the servers sorted. Sorting happens on every call to
 * addItselfToEntryList and reorders the section's own list in place.
 */
package com.rallerex.vyprvpn.app.frontend.ui.serverselector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerListSection {
    private final String title;
    private boolean headerVisible;
    private final List<ServerListEntryItem> servers = new ArrayList<ServerListEntryItem>();

    public ServerListSection(String title, boolean headerVisible) {
        this.title = title;
        this.headerVisible = headerVisible;
    }

    public void addServer(ServerListEntryItem server) {
        servers.add(server);
    }

    public void addServers(List<ServerListEntryItem> newServers) {
        servers.addAll(newServers);
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    /**
     * Appends to the caller's list without clearing it, so a full list is built by calling this on
     * each section in turn; with the header hidden, only the server rows are added.
     */
    public void addItselfToEntryList(List<ServerListBaseEntryItem> entryList) {
        if (headerVisible) {
            entryList.add(new ServerListTitleItem(title));
        }
        //fastest server first, the rest in alphabetical order
        Collections.sort(servers);
        for (ServerListEntryItem server : servers) {
            entryList.add(server);
        }
    }
}
