/*
 * Shows the server list in a RecyclerView, built by ServerFilterList from every server the
 * PerAppQuery returns, with regions the user hid left out. On resume it starts the server
 * manager's tests and pings list entries one at a time on a handler, 300 ms apart, with the clock
 * menu item disabled until the walk ends. Ping results arrive as EventBus events and update the
 * matching row. Busy-update events reconcile the shown groups with a fresh server query in place.
 * Search text, the sort choice and region visibility each rebuild the list through the shared
 * listBuilder and then swap the adapter's items.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SearchView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;
import com.rallerex.vyprvpn.app.datamodel.database.PerAppQuery;
import com.rallerex.vyprvpn.app.datamodel.database.ServerFeature;
import com.rallerex.vyprvpn.app.datamodel.model.ServerInfo;
import com.rallerex.vyprvpn.app.frontend.ui.ToolbarActivity;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.BaseDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.ServerSortDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.ServerViewDialog;
import com.rallerex.vyprvpn.app.frontend.ui.serverlist.DividerItemDecoration;
import com.rallerex.vyprvpn.app.frontend.ui.serverlist.RegionItem;
import com.rallerex.vyprvpn.app.frontend.ui.serverlist.ServerFilterList;
import com.rallerex.vyprvpn.app.frontend.ui.serverlist.ServerGroupItem;
import com.rallerex.vyprvpn.app.frontend.ui.serverlist.ServerItem;
import com.rallerex.vyprvpn.app.frontend.ui.serverlist.ServerListAdapter;
import com.rallerex.vyprvpn.app.frontend.ui.serverlist.ServerListItem;
import com.rallerex.vyprvpn.app.frontend.ui.serverlist.ServerListListener;
import com.rallerex.vyprvpn.app.service.events.BusyUpdateEvent;
import com.rallerex.vyprvpn.app.service.events.ServerDnsTumblingEvent;
import com.rallerex.vyprvpn.app.service.events.ServerPingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class ServerSelectActivity extends ToolbarActivity implements BaseDialog.DialogHost, ServerListListener {
    private RecyclerView serversList;
    /**
     * The list the adapter currently shows. Ping events and removals index into it by adapter
     * position, so it is replaced together with adapter.setItems whenever the list is rebuilt.
     */
    private List<ServerListItem> servers;
    private ArrayList<RegionItem> regionItems;
    private ServerListAdapter adapter;
    private ServerFilterList listBuilder;
    /**
     * Carries the queued pingFrom steps. onPause removes all of its callbacks, which stops a ping
     * walk that is in progress.
     */
    private Handler uiHandler;
    /**
     * Only ever posts invalidateMenuTask, so onPause can cancel that one runnable without touching
     * the ping queue.
     */
    private Handler delayHandler;
    /**
     * Set by every search callback. While it is true, pingFrom stops and ping events are ignored;
     * startSpeedTest clears it before a new walk.
     */
    private boolean searching;
    /**
     * The speed-test and ping-test settings as they were when a test run started; restoreSettings
     * writes them back.
     */
    private boolean savedSpeedTestFlag = false;
    private boolean savedPingTestFlag = false;
    private MenuItem clockItem;
    private ImageView optionImage;
    private SearchView searchView;
    /**
     * Read by onPrepareOptionsMenu to choose the clock item's enabled state and which icon the
     * clock or the tablet option image shows.
     */
    private boolean menuEnabled = true;
    /**
     * Posted 250 ms after the menu is disabled, so the options menu is redrawn with the clock in
     * its disabled state.
     */
    private Runnable invalidateMenuTask = new Runnable() {
        @Override
        public void run() {
            invalidateOptionsMenu();
        }
    };

    /**
     * Collects the distinct regions in the order servers arrive from the query. Each region is
     * marked visible unless its name is in the saved "ServerListVisibleRegions" string set, where
     * membership means hidden. The list is then built in the saved sort order and wired into the
     * RecyclerView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_select);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            //hide the icon in actionbar
            actionBar.setDisplayShowHomeEnabled(false);
            //show the title
            actionBar.setDisplayShowTitleEnabled(true);
        }
        PerAppQuery query = VpnApplication.getInstance().getPerAppQuery();

        //get regions from servers
        List<ServerInfo> servers = query.getAllServers();
        // The contains check keeps each region only once, and the first server of a region decides
        // that region's position.
        ArrayList<String> regions = new ArrayList<>();
        for (ServerInfo server : servers) {
            String region = server.region;
            if (!regions.contains(region)) {
                regions.add(region);
            }
        }

        //build the list of region items
        regionItems = new ArrayList<>();
        // A missing preference gives an empty set, so every region starts out visible.
        Set<String> invisibleRegions = VpnApplication.getInstance().appSettings.preferences
                .getStringSet("ServerListVisibleRegions", new HashSet<String>());
        for (String regionName : regions) {
            boolean regionVisible = !invisibleRegions.contains(regionName);
            RegionItem regionItem = new RegionItem(regionName, regionVisible);
            regionItems.add(regionItem);
        }

        //making the list
        boolean sortByName = VpnApplication.getInstance().appSettings.isSortAscending();
        listBuilder = new ServerFilterList(this, sortByName, regionItems, this);
        List<ServerListItem> orderedList = listBuilder.buildList();
        this.servers = orderedList;

        adapter = new ServerListAdapter(this, orderedList);

        // setup ui elements
        serversList = (RecyclerView) findViewById(R.id.servers_list);
        // If the layout lacks the list view, the adapter is still built but nothing displays it.
        if (serversList != null) {
            serversList.setHasFixedSize(true);
            serversList.setAdapter(adapter);
            serversList.setLayoutManager(new LinearLayoutManager(this));
            serversList.setItemAnimator(new DefaultItemAnimator());
            DividerItemDecoration itemDecoration = new DividerItemDecoration(serversList.getContext(), R.drawable.recycler_divider);
            serversList.addItemDecoration(itemDecoration);
        }

        uiHandler = new Handler();
        delayHandler = new Handler();

        // Only tablets use the separate option image. On phones optionImage stays null, and
        // onPrepareOptionsMenu falls back to the clock menu item.
        if (DeviceUtils.isTablet(this)) {
            optionImage = (ImageView) findViewById(R.id.imageViewOption1);
        }
    }

    /**
     * Each return to the screen starts a fresh test run and ping walk over the current list, then
     * asks the status monitor to refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        startSpeedTest();
        VpnApplication.getInstance().vpnManager.statusMonitor.refresh();
    }

    /**
     * Registration is guarded because EventBus throws if the same subscriber registers twice.
     * onStop unregisters, so events are handled only while the activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Before the activity leaves the foreground, this restores the test settings and drops every
     * queued ping step and the pending menu redraw. A stopped walk does not continue; the next
     * onResume starts a new one.
     */
    @Override
    public void onPause() {
        // cancel any tasks related to server list
        restoreSettings();
        uiHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacks(invalidateMenuTask);

        //hide keyboard if present
        View currentFocusView = this.getCurrentFocus();
        Activity context = this;
        if (context != null && currentFocusView != null) {
            // Hides the soft keyboard through the focused view's window token, for example when
            // the user leaves while typing in the search box.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
        }
        super.onPause();
    }

    /**
     * Reconciles the displayed groups with a fresh server query. Each shown server is matched by
     * id, and its fields are copied over where they differ; servers with no match are removed.
     * Whatever is left in the query result afterwards is new and gets added. Nothing happens while
     * the status holder has a status or when the query returns no servers. Every changed or added
     * server is pinged again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusyUpdate(final BusyUpdateEvent event) {

        // only update while no status is set
        if (VpnApplication.getInstance().vpnManager.statusHolder.status != null) {
            return;
        }
        ArrayList<ServerInfo> remaining = VpnApplication.getInstance().getPerAppQuery().getAllServers();
        ArrayList<ServerItem> toRefresh = new ArrayList<>();
        // An empty result leaves the list unchanged instead of deleting every server.
        if (remaining.size() == 0)
            return;

        List<ServerGroupItem> currentGroups = listBuilder.groups;

        // for each group, remove servers not in remaining
        // this leaves servers that have changed, and servers that are no longer in the list
        List<ServerItem> deleted = new ArrayList<>();
        for (final ServerGroupItem group : currentGroups) {
            List<ServerItem> items = group.items;
            if (items.size() > 0) {
                for (final ServerItem item : items) {

                    // don't check if fastest server is in items list
                    if (item.server.name.equals(getString(R.string.fastestserver_fastest_server)))
                        continue;
                    // Becomes true once an id match is found. Items still false after the scan are
                    // queued for removal from their group and from the list.
                    Boolean stil_here = false;

                    // first check if server is in list, update details if it is
                    ServerInfo updated = null;
                    // Linear scan by id. For example, if the item's id is at position 3 of
                    // remaining, fields are compared against that entry and the loop breaks,
                    // leaving updated pointing at it so it can be taken out of remaining below.
                    for (int i = 0; i < remaining.size(); i++) {
                        ServerInfo current = item.server;
                        updated = remaining.get(i);

                        if (updated.id.equals(current.id)) {
                            stil_here = true;
                            // Differing fields are copied onto the existing ServerInfo in place,
                            // so the row keeps its object and only needs notifyItemChanged.
                            boolean was_changed = false;
                            if (!current.name.equals(updated.name)) {
                                current.name = updated.name;
                                was_changed = true;
                            }
                            if (!current.region.equals(updated.region)) {
                                current.region = updated.region;
                                was_changed = true;
                            }
                            if (!current.address.equals(updated.address)) {
                                current.address = updated.address;
                                was_changed = true;
                            }
                            if (!current.city.equals(updated.city)) {
                                current.city = updated.city;
                                was_changed = true;
                            }
                            if (!current.load.equals(updated.load)) {
                                current.load = updated.load;
                                was_changed = true;
                            }
                            if (!current.id.equals(updated.id)) {
                                current.id = updated.id;
                                was_changed = true;
                            }
                            if (!current.hostname.equals(updated.hostname)) {
                                current.hostname = updated.hostname;
                                was_changed = true;
                            }
                            if (current.premium != updated.premium) {
                                current.premium = updated.premium;
                                was_changed = true;
                            }
                            // The type is compared by reference and copied through setType using
                            // its string form.
                            if (current.type != updated.type) {
                                current.setType(updated.type.toString());
                                was_changed = true;
                            }
                            // replace the features when both lists differ in size or content
                            List<ServerFeature> currentFeatures = current.features;
                            List<ServerFeature> updatedFeatures = updated.features;
                            // The lists are compared by size plus containment in both directions,
                            // so a difference in order alone is not a change. For example, [A,B]
                            // against [B,A] is unchanged, while [A,B] against [A,C] is replaced.
                            if (currentFeatures != null && updatedFeatures != null) {
                                if ((currentFeatures.size() != updatedFeatures.size()) ||
                                        !currentFeatures.containsAll(updatedFeatures) ||
                                        !updatedFeatures.containsAll(currentFeatures)) {
                                    was_changed = true;
                                    current.features = updatedFeatures;
                                }
                            }
                            // A server with no features takes the new list. A null new list never
                            // clears existing features.
                            if (currentFeatures == null && updatedFeatures != null) {
                                was_changed = true;
                                current.features = updatedFeatures;
                            }
                            if (Boolean.valueOf(was_changed)) {
                                // indexOf returns -1 when the server is not in the shown list, and
                                // then no row is notified.
                                int index = adapter.indexOf(current);
                                if (index != -1) {
                                    adapter.notifyItemChanged(index);
                                }
                                toRefresh.add(item);
                            }
                            break;
                        }
                    }
                    // Taking matched entries out of remaining is what leaves only new servers in
                    // it once every group has been walked.
                    if (!stil_here) {
                        deleted.add(item);
                    } else {
                        // remove the matched server from the remaining items
                        remaining.remove(updated);
                    }
                }

                //really delete all deleted items
                group.removeItems(deleted);
                // Each deleted server is removed from the backing list and from the adapter at its
                // current position. The index is looked up again for each one, after the earlier
                // removals.
                for (ServerItem i : deleted) {
                    int index = adapter.indexOf(i.server);
                    if (index != -1) {
                        servers.remove(index);
                        adapter.items.remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                }
                // The same deleted list is reused for every group, so it is emptied after each
                // one.
                deleted.clear();
            }
        }

        // add any leftover servers as new
        if (remaining.size() != 0) {
            //wrap servers and add to toRefresh list
            List<ServerItem> items = wrapServers(remaining);
            toRefresh.addAll(items);

            // add servers
            if (listBuilder.isFlatList()) {
                for (int i = 0; i < currentGroups.size(); i++) {
                    if (currentGroups.get(i).name.equals(getString(R.string.serverselect_servers))) {
                        currentGroups.get(i).addItems(items);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    ServerItem item = items.get(i);
                    for (final ServerGroupItem group : currentGroups) {
                        if (group.name.equals(item.server.region)) {
                            group.addItem(item);
                            break;
                        }
                    }
                }
            }
        }

        // ping the new servers
        for (ServerItem item : toRefresh) {
            VpnApplication.getInstance().vpnManager.serverManager.pingServer(item.server.id);
        }
    }

    /**
     * Wraps each ServerInfo, in input order, in a ServerItem bound to the base context, with this
     * activity as listener and false as the last argument.
     */
    private ArrayList<ServerItem> wrapServers(List<ServerInfo> servers) {
        ArrayList<ServerItem> items = new ArrayList<>();
        for (ServerInfo server : servers) {
            ServerItem serverItem = new ServerItem(server, getBaseContext(), this, false);
            items.add(serverItem);
        }

        return items;
    }

    /**
     * Inflates the menu, attaches the search view and its listeners, and hides the clock item. All
     * three search callbacks do the same work: they set searching, which halts ping walks and ping
     * updates, reset every item and restore the test settings. They then either apply the search
     * filter with the query text or, for the text "No Search", clear the query and reapply the
     * active filter, and finally rebuild the list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_select_server, menu);

        // Kept for onPrepareOptionsMenu, which runs after this method.
        clockItem = menu.findItem(R.id.server_select_clock);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.server_search).getActionView();

        MenuItemCompat.OnActionExpandListener searchSettings = new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Return true to allow the action view to expand
                searchView.requestFocusFromTouch();
                // Expanding with text already present re-runs that query; expanding with an empty
                // query only requests focus.
                if (!TextUtils.isEmpty(searchView.getQuery().toString())) {
                    String queryText = searchView.getQuery().toString();
                    searching = true;
                    for (ServerListItem serverListItem : adapter.items) {
                        serverListItem.reset();
                    }
                    adapter.notifyDataSetChanged();
                    restoreSettings();
                    ServerFilterList filter = ServerSelectActivity.this.listBuilder;
                    // "No Search" is the text collapse uses to mean a return to the unfiltered
                    // list in the current sort.
                    if (queryText.equals("No Search")) {//TODO this should be decoupled, probably can use variable in ListBuilder?
                        filter.query = "";//refresh the list to the same group as before the search
                        filter.activeFilter.apply();
                    } else {//apply the search query
                        filter.query = queryText;
                        filter.searchFilter.apply();
                    }
                    servers = filter.buildList();
                    adapter.setItems(servers);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Return true to allow the action view to collapse
                String queryText = "No Search";
                // queryText is fixed here, so collapsing always takes the first branch: the query
                // is cleared and the active filter reapplied.
                searching = true;
                for (ServerListItem serverListItem : adapter.items) {
                    serverListItem.reset();
                }
                adapter.notifyDataSetChanged();
                restoreSettings();
                ServerFilterList filter = ServerSelectActivity.this.listBuilder;
                if (queryText.equals("No Search")) {//TODO this should be decoupled, probably can use variable in ListBuilder?
                    filter.query = "";//refresh the list to the same group as before the search
                    filter.activeFilter.apply();
                } else {//apply the search query
                    filter.query = queryText;
                    filter.searchFilter.apply();
                }
                servers = filter.buildList();
                adapter.setItems(servers);
                // After the list is restored, the view is set non-iconified and its focus is
                // cleared.
                searchView.setIconified(false);
                searchView.clearFocus();

                return true;
            }
        };

        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.server_search), searchSettings);

        // Connects the view to the searchable configuration registered for this activity's
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));

        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.clearFocus();

        SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String queryText) {
                // Runs on each text change. For example, typing "de" filters twice, once for "d"
                // and once for "de", and rebuilds the whole list each time.
                searching = true;
                for (ServerListItem serverListItem : adapter.items) {
                    serverListItem.reset();
                }
                adapter.notifyDataSetChanged();
                restoreSettings();
                ServerFilterList filter = ServerSelectActivity.this.listBuilder;
                if (queryText.equals("No Search")) {//TODO this should be decoupled, probably can use variable in ListBuilder?
                    filter.query = "";//refresh the list to the same group as before the search
                    filter.activeFilter.apply();
                } else {//apply the search query
                    filter.query = queryText;
                    filter.searchFilter.apply();
                }
                servers = filter.buildList();
                adapter.setItems(servers);
                return false;
            }
        };

        searchView.setOnQueryTextListener(onQueryTextListener);
        // The clock item is hidden, although onPrepareOptionsMenu still sets its enabled state and
        // icon.
        menu.findItem(R.id.server_select_clock).setVisible(false);

        return true;
    }

    /**
     * Reflects menuEnabled. While a ping walk runs (false), the clock is disabled and shows the
     * ping-test icon; once it ends, the clock is enabled with the inactive speed-meter icon.
     * Tablets that have the option image set that image instead of the clock icon.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        clockItem.setEnabled(menuEnabled);

        if (DeviceUtils.isTablet(this) && optionImage != null) {
            optionImage.setImageResource(menuEnabled ? R.drawable.speed_meter_inactive : R.drawable.server_pingtest);
        } else if (clockItem != null) {
            clockItem.setIcon(menuEnabled ? R.drawable.speed_meter_inactive : R.drawable.server_pingtest);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.server_select_clock:
                startSpeedTest();
                break;
            case R.id.server_select_sort:
                // In the sort dialog, option 0 means ascending and 1 means not ascending;
                // sortListener reads the choice back with the same mapping.
                int selectedSortOrder = VpnApplication.getInstance().appSettings.isSortAscending() ? 0 : 1;
                ServerSortDialog.newInstance(R.string.server_select_sort, R.array.server_select_sort_options, selectedSortOrder, R.string.server_select_apply).show(getSupportFragmentManager(), "serverSortDialog");
                break;
            case R.id.settings_menu_view:
                // Sorts the shared regionItems in place so that dialog indexes match list
                // positions, which viewListener relies on when it maps the chosen indexes back.
                Collections.sort(regionItems);
                CharSequence[] regions = new CharSequence[regionItems.size()];
                for (int i = 0; i < regionItems.size(); i++) {
                    regions[i] = regionItems.get(i).name;
                }
                // Preselects the currently visible regions. For example, regions [Asia, Europe,
                // US] with Europe hidden give indexes [0, 2].
                ArrayList<Integer> visibleRegionsIndexes = new ArrayList<>();
                for (int i = 0; i < regionItems.size(); i++) {
                    if (regionItems.get(i).visible) {
                        visibleRegionsIndexes.add(i);
                    }
                }
                ServerViewDialog.newInstance(regions, visibleRegionsIndexes).show(getSupportFragmentManager(), "serverViewDialog");
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    /**
     * Saves the current speed and ping test settings, starts the server manager's tests, disables
     * the menu, and begins pinging the shown list from its first entry.
     */
    private void startSpeedTest() {
        Timber.d("Running speed test");

        savedSpeedTestFlag = VpnApplication.getInstance().appSettings.isSpeedTestOn();
        savedPingTestFlag = VpnApplication.getInstance().appSettings.isPingTestOn();
        VpnApplication.getInstance().vpnManager.serverManager.startTests();

        setMenuEnabled(false);
        if (servers.size() > 0) {
            // Cleared here because an earlier search leaves it true, which would end the walk at
            // once.
            searching = false;
            pingFrom(servers, 0);
        }
    }

    /**
     * Enabling redraws the menu immediately. Disabling delays the redraw by 250 ms through
     * delayHandler, so onPause can cancel it.
     */
    private void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
        if (enabled) {
            invalidateOptionsMenu();
        } else {
            delayHandler.postDelayed(invalidateMenuTask, 250);
        }
    }

    /**
     * Pings the entry at position, then schedules itself for position + 1 on uiHandler after 300
     * ms, so a list of 10 entries takes about 2.7 s to walk. Group headers, entries without server
     * info or a name, and entries named "No Test" are not pinged but still advance the walk. A
     * search stops the walk; at the last entry it re-enables the menu and restores the settings.
     */
    private void pingFrom(final List<ServerListItem> items, final int position) {
        // Also stops when position is past the end, for example when the list lost entries after
        // this step was queued.
        if (searching || items == null || items.size() <= position || items.size() == 0)
            return;

        // check if this group item or no server info
        ServerListItem item = items.get(position);
        boolean pingable = item instanceof ServerGroupItem ? false : (item.getServerInfo() != null && !TextUtils.isEmpty(item.getName()));
        String serverSelected = items.get(position).getName();
        if (pingable && !serverSelected.equals("No Test"))
            VpnApplication.getInstance().vpnManager.serverManager.pingServer(item.getServerInfo().id);

        // if more servers in list, queue the next one so we don't hang UI
        if (!searching && items.size() > position + 1) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pingFrom(items, position + 1);
                }
            }, 300);
        } else {
            // return settings to what they were before we started the test
            setMenuEnabled(true);
            restoreSettings();
        }
    }

    /**
     * turn back on any settings to what they were before pings
     */
    private void restoreSettings() {
        // Acts only when a setting was on at the start of the test and is off now: the setting is
        // switched back on and the matching test stopped. A setting that was off at the start is
        // left as it is.
        if (savedSpeedTestFlag && !VpnApplication.getInstance().appSettings.isSpeedTestOn()) {
            VpnApplication.getInstance().appSettings.setSpeedTestOn(savedSpeedTestFlag);
            VpnApplication.getInstance().vpnManager.serverManager.stopSpeedTest();
        }
        if (savedPingTestFlag && !VpnApplication.getInstance().appSettings.isPingTestOn()) {
            VpnApplication.getInstance().appSettings.setPingTestOn(savedPingTestFlag);
            VpnApplication.getInstance().vpnManager.serverManager.stopPingTest();
        }
    }

    /**
     * Rebuilds the list from listBuilder and carries ping values over from the old list by
     * hostname. For example, an old item with ping 42 gives its ping of 42 to the new item with
     * the same hostname; pings equal to -100 are not copied. Entries with server info are cast to
     * ServerItem.
     */
    private void refreshServerList() {
        List<ServerListItem> orderedList = listBuilder.buildList();

        // simple method to keep ping results from before sorting/View changes
        for (int i = 0; i < orderedList.size(); i++) {
            for (int j = 0; j < servers.size(); j++) {
                if (servers.get(j).getServerInfo() != null && orderedList.get(i).getServerInfo() != null && servers.get(j).getServerInfo().hostname != null) {
                    if (servers.get(j).getServerInfo().hostname.equals(orderedList.get(i).getServerInfo().hostname)) {
                        if (((ServerItem) servers.get(j)).ping != -100) {
                            ((ServerItem) orderedList.get(i)).setPing(((ServerItem) servers.get(j)).ping);
                        }
                    }
                }
            }
        }

        servers = orderedList;
        adapter.setItems(servers);
    }

    /**
     * Replaces listBuilder with a fresh builder over the same regions and refreshes the list,
     * keeping existing pings.
     */
    @Override
    public final void setupToolbar() {
        listBuilder = new ServerFilterList(this, listBuilder.isFlatList(), regionItems, this);
        refreshServerList();
    }

    ////////// server ping /////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerPingTimeUpdate(ServerPingEvent event) {
        // Delivered on the main thread. Looks the server up by the event's id and ignores the
        // event while searching or when the adapter index falls outside the shown list. Otherwise
        // it stores the ping truncated to an int, so 37.9 becomes 37, and redraws that row.
        ServerInfo server = VpnApplication.getInstance().getPerAppQuery().getServer(event.serverId);
        if (server != null) {
            double ping = event.pingTime;

            // don't update values while searching
            if (searching)
                return;

            // get list item using details
            int index = adapter.indexOf(server);
            if (index < 0 || index >= servers.size())
                return;
            ServerItem item = (ServerItem) servers.get(index);
            item.setPing((int) ping);
            adapter.notifyItemChanged(index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerRefreshAfterDNSTumbling(ServerDnsTumblingEvent event) {
        // refresh the list after DNS tumbling
        if (adapter != null) {
            // Only redraws the existing rows; the list itself is not rebuilt.
            adapter.notifyDataSetChanged();
        }
    }

    //////////////// dialogs ////////////////
    private ServerSortDialog.SortListener sortListener = new ServerSortDialog.SortListener() {
        @Override
        public void onSortSelected(int option) {
            // Option 0 selects the sorted filter and saves ascending; any other option selects the
            // unsorted filter. The filter is applied before refreshServerList rebuilds, so the new
            // order is used.
            listBuilder.activeFilter = option == 0 ? listBuilder.sortedFilter : listBuilder.unsortedFilter;
            listBuilder.activeFilter.apply();
            refreshServerList();

            // save to settings
            VpnApplication.getInstance().appSettings.setSortAscending(option == 0);
        }
    };

    private ServerViewDialog.ViewModeListener viewListener = new ServerViewDialog.ViewModeListener() {
        @Override
        public boolean onViewsSelected(Integer[] indexes) {
            // First hides every region, then shows those at the chosen indexes, which follow the
            // order regionItems was sorted into before the dialog opened. For example, indexes [0,
            // 2] show the first and third regions. The result is saved, and a new builder rebuilds
            // the list, keeping pings.
            for (RegionItem region : regionItems) {
                region.visible = false;
            }
            for (int i : indexes) {
                regionItems.get(i).visible = true;
            }

            // saving to settings
            VpnApplication.getInstance().appSettings.saveRegions(regionItems);

            listBuilder = new ServerFilterList(ServerSelectActivity.this, listBuilder.isFlatList(), regionItems, ServerSelectActivity.this);
            refreshServerList();

            return true;
        }
    };

    /**
     * Dialogs look up their listener by the tag they were shown with; any other tag gets null.
     */
    @Override
    public BaseDialog.DialogListener getDialogListener(String dialogTag) {
        BaseDialog.DialogListener listener = null;
        switch (dialogTag) {
            case "serverSortDialog":
                listener = sortListener;
                break;
            case "serverViewDialog":
                listener = viewListener;
                break;
        }
        return listener;
    }
}
