package com.rallerex.vyprvpn.app.frontend.ui.serverlist;

import com.rallerex.vyprvpn.app.datamodel.model.ServerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the server list (a region, or all servers in the flat list) with its servers
 * (written from its caller, ServerSelectActivity).
 */
public class ServerGroupItem implements ServerListItem {
    public final String name;
    public final List<ServerItem> items = new ArrayList<>();

    public ServerGroupItem(String name) {
        this.name = name;
    }

    public void addItem(ServerItem item) {
        items.add(item);
    }

    public void addItems(List<ServerItem> newItems) {
        items.addAll(newItems);
    }

    public void removeItems(List<ServerItem> removed) {
        items.removeAll(removed);
    }

    @Override
    public ServerInfo getServerInfo() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void reset() {
    }
}
