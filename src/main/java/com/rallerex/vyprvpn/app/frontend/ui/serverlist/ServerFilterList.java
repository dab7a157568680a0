/*
 * Wraps every server from the per-app query once, in the constructor. One of three Filter objects
 * then rebuilds the public groups list from that fixed set. The regions list supplies the
 * visibility flags and, in the grouped view, the group order; query is read only by the search
 * filter. Each apply() assigns a fresh groups list instead of editing the old one, so callers must
 * call buildList() after apply() to see the change.
 */
package com.rallerex.vyprvpn.app.frontend.ui.serverlist;

import android.content.Context;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.model.ServerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Builds the server list's groups (written from its caller, ServerSelectActivity): the sorted
 * filter puts the servers of the visible regions into one group sorted by name (the flat list),
 * the unsorted one groups them by region, and the search filter keeps the servers whose name,
 * city or region holds the query.
 */
public class ServerFilterList {

    /** One way of grouping the servers; apply() rebuilds the groups. */
    public abstract class Filter {
        public abstract void apply();
    }

    private final Context context;
    private final List<RegionItem> regions;
    private final List<ServerItem> servers = new ArrayList<>();

    public List<ServerGroupItem> groups = new ArrayList<>();
    public String query = "";

    public final Filter sortedFilter = new Filter() {
        @Override
        public void apply() {
            ServerGroupItem group = new ServerGroupItem(context.getString(R.string.serverselect_servers));
            for (ServerItem item : servers) {
                // A region missing from the regions list counts as visible here, so its servers
                // still appear in the flat list.
                if (isVisible(item.server.region)) {
                    group.addItem(item);
                }
            }
            Collections.sort(group.items, new Comparator<ServerItem>() {
                @Override
                public int compare(ServerItem lhs, ServerItem rhs) {
                    return lhs.server.name.compareToIgnoreCase(rhs.server.name);
                }
            });
            groups = new ArrayList<>();
            groups.add(group);
        }
    };

    public final Filter unsortedFilter = new Filter() {
        @Override
        public void apply() {
            // Groups follow the order of the regions list, and a visible region with no servers
            // still yields an empty header. Servers whose region matches no entry are left out of
            // this view.
            groups = new ArrayList<>();
            for (RegionItem region : regions) {
                if (!region.visible) {
                    continue;
                }
                ServerGroupItem group = new ServerGroupItem(region.name);
                for (ServerItem item : servers) {
                    if (region.name.equals(item.server.region)) {
                        group.addItem(item);
                    }
                }
                groups.add(group);
            }
        }
    };

    public final Filter searchFilter = new Filter() {
        @Override
        public void apply() {
            // Lower-cases both sides with Locale.ROOT so matching does not depend on the device
            // language. The search ignores region visibility.
            String lowerQuery = query.toLowerCase(Locale.ROOT);
            ServerGroupItem group = new ServerGroupItem(context.getString(R.string.serverselect_servers));
            for (ServerItem item : servers) {
                if (contains(item.server.name, lowerQuery) || contains(item.server.city, lowerQuery)
                        || contains(item.server.region, lowerQuery)) {
                    group.addItem(item);
                }
            }
            groups = new ArrayList<>();
            groups.add(group);
        }
    };

    /**
     * Set to the sorted or unsorted filter at construction. isFlatList returns false whenever this
     * is anything other than sortedFilter, including the search filter.
     */
    public Filter activeFilter;

    public ServerFilterList(Context context, boolean flatList, List<RegionItem> regions, ServerListListener listener) {
        this.context = context;
        this.regions = regions;
        for (ServerInfo server : VpnApplication.getInstance().getPerAppQuery().getAllServers()) {
            // Every server starts with fastest set to false, so the list built here holds no
            // fastest entry.
            servers.add(new ServerItem(server, context, listener, false));
        }
        activeFilter = flatList ? sortedFilter : unsortedFilter;
        activeFilter.apply();
    }

    public boolean isFlatList() {
        return activeFilter == sortedFilter;
    }

    /** The rows: each group's header followed by its servers. */
    public List<ServerListItem> buildList() {
        List<ServerListItem> list = new ArrayList<>();
        for (ServerGroupItem group : groups) {
            list.add(group);
            list.addAll(group.items);
        }
        return list;
    }

    private boolean isVisible(String regionName) {
        for (RegionItem region : regions) {
            if (region.name.equals(regionName)) {
                return region.visible;
            }
        }
        return true;
    }

    private static boolean contains(String value, String lowerQuery) {
        // A null field never matches. With an empty query, any non-null field matches.
        return value != null && value.toLowerCase(Locale.ROOT).contains(lowerQuery);
    }
}
