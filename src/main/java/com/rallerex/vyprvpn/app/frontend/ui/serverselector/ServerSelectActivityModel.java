/*
 * Builds the sectioned server list shown by the server picker and flattens it into display rows.
 * Three private state objects share the outer fields. Each state's buildSectionList clears and
 * refills the shared sections list from user settings and the database wrappers, and
 * generateListToDisplay only reads that list. serverListState always holds one of the two sorted
 * states. A search rebuilds through the search state without replacing serverListState, so ending
 * the search restores the last sort order. Callers change the list through setSearchTerm,
 * changeSortOrder or updateVisibleRegions, then call generateListToDisplay to get the rows.
 */
package com.rallerex.vyprvpn.app.frontend.ui.serverselector;

import android.content.Context;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseWrapper;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;

import java.util.ArrayList;
import java.util.List;

public class ServerSelectActivityModel
{
    /**
     * Compared with equals in setSearchTerm; passing this value ends search mode instead of
     * searching for that text.
     */
    public static final String NO_SEARCH = "No Search";
    private final ServerListStateSortedByCountry listStateSortedByCountry = new ServerListStateSortedByCountry();
    private final ServerListStateSortedByRegion listStateSortedByRegion = new ServerListStateSortedByRegion();
    private final ServerListStateSearching listStateSearch = new ServerListStateSearching();
    private Context context;
    private FavoritesHolder holder;
    private ServerListState serverListState;
    /**
     * Holds the output of whichever state built last; each buildSectionList clears it and builds
     * it again from scratch.
     */
    private List<ServerListSection> sections = new ArrayList<>();
    private ArrayList<RegionVisible> availableRegions;
    private String search_term;
    /**
     * Field initializers run before the constructor body, so both wrappers are ready when the
     * constructor builds the first list.
     */
    private DatabaseWrapper dbWrapper = VpnApplication.getInstance().getDatabaseWrapper();
    private UserSettingsWrapper usWrapper = VpnApplication.getInstance().getUserSettingsWrapper();

    /**
     * Wraps a server for display with this model's context and favorites holder; only the
     * selected-server sections pass true.
     */
    private ServerListEntryItem ServerListEntryItemFromServerObject(ServerObject s,
                                                                    boolean selected) {
        return new ServerListEntryItem(s, context, holder, selected);
    }

    private ArrayList<ServerListEntryItem> ArrayOfServerObjectsToArrayOfEntryItems(List<ServerObject> servers) {
        ArrayList<ServerListEntryItem> entries = new ArrayList<>();
        for (ServerObject s : servers) {
            entries.add(ServerListEntryItemFromServerObject(s, false));
        }
        return entries;
    }

    /**
     * The fields must be assigned before buildSectionList runs, because the state objects read
     * context, holder and availableRegions directly.
     */
    public ServerSelectActivityModel(Context c, boolean sortByCountry, ArrayList<RegionVisible> regions,
                                     FavoritesHolder f) {
        context = c;
        availableRegions = regions;
        holder = f;
        serverListState = sortByCountry ? listStateSortedByCountry : listStateSortedByRegion;
        serverListState.buildSectionList();
    }

    public void setSearchTerm(String search) {
        // A null search throws here. An empty string searches, and because every name contains "",
        // it lists every server plus the fastest-server entry.
        if (!search.equals(NO_SEARCH)) {
            search_term = search;
            listStateSearch.buildSectionList();
        } else {
            // serverListState was never switched to the search state, so this rebuild returns to
            // the sort order in effect before searching.
            search_term = "";
            serverListState.buildSectionList();
        }
    }

    /**
     * Always rebuilds, even when the order is unchanged; if search results were showing, the
     * sorted list replaces them.
     */
    public void changeSortOrder(boolean sortByCountry) {
        serverListState = sortByCountry ? listStateSortedByCountry : listStateSortedByRegion;
        serverListState.buildSectionList();
    }

    public void updateVisibleRegions(ArrayList<RegionVisible> visibleRegions) {
        // This call does not rebuild the sections already built; the new regions take effect on
        // the next buildSectionList.
        availableRegions = visibleRegions;
        serverListState.updateVisibleRegions();
    }

    /**
     * Concatenates the sections in build order, and each section appends its own entries to one
     * flat list.
     */
    public List<ServerListBaseEntryItem> generateListToDisplay() {
        List<ServerListBaseEntryItem> listToDisplay = new ArrayList<>();
        for (ServerListSection section : sections) {
            section.addItselfToEntryList(listToDisplay);
        }
        return listToDisplay;
    }

    public boolean sortingByCountry() {
        // A reference comparison works here because each state is a single final instance.
        return (serverListState == listStateSortedByCountry);
    }

    /**
     * Static and based on the application context, so the search state can add this object to its
     * raw server list. Its labels come from string resources and follow the device language.
     */
    public static ServerObject getFastestServerObject() {
        Context c = VpnApplication.getInstance().getBaseContext();
        ServerObject fastestServer = new ServerObject();
        fastestServer.setName(c.getString(R.string.fastestserver_fastest_server));
        fastestServer.setRegion(c.getString(R.string.fastestserver_automatic));
        fastestServer.setFlagUrl("drawable://2130837646");
        fastestServer.setHostName("No Test");
        return fastestServer;
    }

    public ServerListEntryItem getFastestServerViewModel() {
        // Passes no favorites holder, and marks the entry selected when user settings say
        // fastest-server mode is on.
        return new ServerListEntryItem(getFastestServerObject(), context, null,
                usWrapper.getFastestServerSelected());
    }

    private interface ServerListState {
        void buildSectionList();
        void updateVisibleRegions();
    }

    /**
     * Section order: selected server, favorites, a fastest-server section only when that mode is
     * off, then one section per visible region in availableRegions order.
     */
    private class ServerListStateSortedByRegion implements ServerListState {
        @Override
        public void buildSectionList() {
            sections.clear();
            boolean fastestServerSelected = usWrapper.getFastestServerSelected();

            // create selected server section
            ServerListSection section = new ServerListSection(context.getString(R.string.serverselect_selectedserver), true);
            // In fastest mode the selected row is the fastest entry, which is why the separate
            // fastest section below is skipped; otherwise the stored target server is shown as
            // selected.
            if (fastestServerSelected) {
                section.addServer(getFastestServerViewModel());
            } else {
                ServerObject s = usWrapper.getCurrentlyTargettedServer();
                section.addServer(ServerListEntryItemFromServerObject(s, true));
            }
            sections.add(section);

            // Create favorites section
            section = new ServerListSection(context.getString(R.string.serverselect_favorites), true);
            List<ServerObject> favs = dbWrapper.getFavoriteServers(false);
            section.addServers(ArrayOfServerObjectsToArrayOfEntryItems(favs));
            sections.add(section);

            if (!fastestServerSelected) {
                // Create "fastest server" section
                ServerListSection fastestServerSection = new ServerListSection(context.getString(R.string.fastestserver_automatic), true);
                fastestServerSection.addServer(getFastestServerViewModel());
                sections.add(fastestServerSection);
            }

            // create a ServerListSection for each visible region
            for (RegionVisible region : availableRegions) {
                // Hidden regions get no section; a visible region with no servers still gets its
                // section, since the section is added before its servers.
                if (region.getRegionVisible()) {
                    ServerListSection sls = new ServerListSection(region.getRegionName(), true);
                    sections.add(sls);
                    List<ServerObject> serversInRegion = dbWrapper.getNonFavoritedServersForRegionName(region.getRegionName(), fastestServerSelected);
                    sls.addServers(ArrayOfServerObjectsToArrayOfEntryItems(serversInRegion));
                }
            }
        }

        @Override
        public void updateVisibleRegions() {
        }
    }

    /**
     * Same first two sections as the region order, then a single section holding the fastest entry
     * (when it is not already selected) followed by the servers of every visible region in order.
     */
    private class ServerListStateSortedByCountry implements ServerListState {
        @Override
        public void buildSectionList() {
            sections.clear();
            boolean fastestServerSelected = usWrapper.getFastestServerSelected();

            // create selected server section
            ServerListSection section = new ServerListSection(context.getString(R.string.serverselect_selectedserver), true);
            if (fastestServerSelected) {
                section.addServer(getFastestServerViewModel());
            } else {
                ServerObject s = usWrapper.getCurrentlyTargettedServer();
                section.addServer(ServerListEntryItemFromServerObject(s, true));
            }
            sections.add(section);

            // create favorites section
            ServerListSection section1 = new ServerListSection(context.getString(R.string.serverselect_favorites), true);
            List<ServerObject> favs = dbWrapper.getFavoriteServers(false);
            section1.addServers(ArrayOfServerObjectsToArrayOfEntryItems(favs));
            sections.add(section1);

            section = new ServerListSection(context.getString(R.string.serverselect_servers), true);
            if (!fastestServerSelected) {
                section.addServer(getFastestServerViewModel());
            }

            // create one big servers section
            for (RegionVisible region : availableRegions) {
                if (region.getRegionVisible()) {
                    List<ServerObject> serversInRegion = dbWrapper.getNonFavoritedServersForRegionName(region.getRegionName(), fastestServerSelected);
                    section.addServers(ArrayOfServerObjectsToArrayOfEntryItems(serversInRegion));
                }
            }
            sections.add(section);
        }

        @Override
        public void updateVisibleRegions() {
        }
    }

    /**
     * Produces one unlabeled section of matches; the selected-server and favorites sections are
     * not shown while searching.
     */
    private class ServerListStateSearching implements ServerListState {
        @Override
        public void buildSectionList() {
            sections.clear();

            //create search results section
            ServerListSection section = new ServerListSection("", false);
            ArrayList<ServerObject> allServers = dbWrapper.getAllServers();

            // Appended to the list returned by getAllServers, so the fastest entry can match a
            // search by its localized name too.
            allServers.add(getFastestServerObject());

            for (ServerObject s : allServers) {
                // Case-insensitive substring match on the name only; for the term "lon", a server
                // named "London" matches.
                if (s.getName().toLowerCase().contains(search_term.toLowerCase())) {
                    section.addServer(ServerListEntryItemFromServerObject(s, false));
                }
            }
            sections.add(section);
        }

        @Override
        public void updateVisibleRegions() {
        }
    }
}
