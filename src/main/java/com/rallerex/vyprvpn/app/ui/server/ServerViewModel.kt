/*
 * Builds the rows of a server selection list from the stored servers, alert statuses, ping
 * results, search text, sort mode and expanded region, and publishes them through one
 * MediatorLiveData. Each source registered in init stores its latest value in a field and calls
 * sortServers, which launches a coroutine that rebuilds the whole row list from those fields and
 * posts it. A server list emitted by the database also starts refreshPing, which pings every
 * server concurrently, writes each latency to the database and posts to pingStatus so the list is
 * rebuilt as results arrive. Sort mode and the chosen server are persisted through
 * VyprPreferences, and favorite changes go to the database, whose flow feeds back into the list.
 */
package com.rallerex.vyprvpn.app.ui.server

import alert.model.AffectedServer
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.alert.AlertManager
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.service.data.UriConverter
import com.rallerex.vyprvpn.app.ui.main.RegionItem
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import comparators.CountryComparator
import app.security.SecurityConfigProvider
import app.util.ShareHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import com.rallerex.vyprvpn.app.common.logging.Logger
import serverlist.FavoriteComparator
import serverlist.RegionComparator
import app.ui.server.ServerItem
import serverlist.SpeedComparator

/**
 * The mediator observes its sources only while listItems has an active observer, so none of the
 * handlers in init run until the UI observes it.
 */
class ServerViewModel(
    application: Application,
    private val serversRepository: ServersRepository,
    val vyprPreferences: VyprPreferences,
    val accountManager: AccountManager,
    val globalStateManager: GlobalStateManager,
    private val serverPingManager: ServerPingManager,
    private val uriConverter: UriConverter,
    private val coroutineDispatcherProvider: SecurityConfigProvider,
    alertManager: AlertManager
) : AndroidViewModel(application) {

    // ================================================
    // Inner types
    // ================================================

    // Rows of the server selection list
    sealed interface ListItem {
        /**
         * Section title, given as a string resource id.
         */
        data class Header(val nameResId: Int) : ListItem
        data object Search : ListItem
        data object NoResult : ListItem
        /**
         * Opens the block of non-favorite, non-current servers and carries the sort that ordered
         * it.
         */
        data class Sorting(val sort: com.rallerex.vyprvpn.repository.databasemodel.Server.Sort) : ListItem
        data object Divider : ListItem
        /**
         * isExpanded is true only for the region equal to selectedRegion, whose servers follow it
         * as sub-items.
         */
        data class Region(val regionItem: RegionItem, val isExpanded: Boolean) : ListItem
        data class Server(val serverItem: ServerItem, val isSubItem: Boolean) : ListItem
    }

    // ================================================
    // Fields
    // ================================================

    var servers: List<Server>? = null
    /**
     * Replaced on each alert emission and matched by hostname in toListItem; null until the first
     * emission.
     */
    var serverStatuses: List<AffectedServer>? = null
    /**
     * Compared with RegionItem equality for the expanded flag and by id against each server's
     * region when choosing sub-items.
     */
    var selectedRegion: RegionItem? = null

    var refreshing = false

    // Live data
    val listItems = MediatorLiveData<Resource<List<ListItem>>>()
    /**
     * Posted once per finished ping; here it serves only to trigger a rebuild.
     */
    val pingStatus = MutableLiveData<Resource<Unit>>()
    val sortModeLiveData = MutableLiveData<Server.Sort>()
    val regionLiveData = MutableLiveData<RegionItem>()
    /**
     * True while a ping pass started in SPEED mode is running, false once its final sort is done.
     */
    val speedPingActive = MutableLiveData<Boolean>()
    val searchQueryLiveData = MutableLiveData<String>()

    // General
    var searchQuery = ""

    /**
     * Starts as COUNTRY until sortModeLiveData emits; it is not loaded from getSortMode.
     */
    @JvmField
    var sortMode: Server.Sort = Server.Sort.COUNTRY

    // Read the current server host once; the collector in init keeps it up to date
    private var currentServerHost: String = runBlocking {
        // runBlocking holds the constructing thread until the preference is read.
        vyprPreferences.getCurrentServerHost()
    }

    // ================================================
    // Initialization
    // ================================================
    init {
        // Keep the local copy of the current server host up to date
        viewModelScope.launch {
            // Only updates the field; the new current server appears at the next rebuild.
            vyprPreferences.getDataStoreFlow(VyprPreferences.PreferenceKey.CurrentVpnServer).collectLatest {
                currentServerHost = it
            }
        }

        // Listen for Alert events
        listItems.addSource(alertManager.serverAlerts.asLiveData()) {
            serverStatuses = it
            sortServers()
        }

        // Passes a list on only when the size differs or some position differs in hostname or
        // favorite, so latency writes from startPing do not start another ping round. Example: [a,
        // b] becoming [a, b] with new latencies is suppressed; favoriting b is emitted; the same
        // servers in another order also count as a change.
        listItems.addSource(serversRepository.database.getServersFlow()
            .distinctUntilChanged { oldList, newList ->
                // Comparison of servers list update or not based on host or isFavorite values
                (oldList.size == newList.size) &&
                        oldList.zip(newList).all {
                            (first, second) ->
                                first.hostname == second.hostname && first.favorite == second.favorite
                        }
            }
            .asLiveData()) {
            // Save returned data
            servers = it
            // Sorting first shows the stored latencies while the new pings run.
            sortServers()
            // Refresh the ping of every server
            refreshPing(sortMode)
        }

        // Whenever any of the sources below update we call sortServers().
        // It will, once it completes post an update to the listItems LiveData
        //   where the observe will pick it up and update the views.
        listItems.addSource(sortModeLiveData) { sortMode = it; sortServers() }
        // Each handler sets its field before sortServers because the sorting coroutine reads the
        // fields, not the emitted values.
        listItems.addSource(searchQueryLiveData) { searchQuery = it; sortServers() }
        listItems.addSource(pingStatus) { sortServers() }
        listItems.addSource(regionLiveData) { selectedRegion = it; sortServers() }

        // The remote fetch runs only for a logged-out account.
        if (!accountManager.isLoggedIn()) {
            // Fetch servers from endpoint and save in DB
            viewModelScope.launch(coroutineDispatcherProvider.fallbackSettings) {
                // filterIsInstance keeps only Server elements; an empty result writes nothing, so
                // the stored list is kept.
                val updated: List<Server> = serversRepository.networkRepository.getServerListRemote().filterIsInstance<Server>()
                if (updated.isNotEmpty()) {
                    serversRepository.insertServers(updated)
                }
            }
        }
    }

    // ================================================
    // Support methods
    // ================================================
    private fun toListItem(server: Server, protocol: Int, isSubItem: Boolean): ListItem.Server {
        // A latency held by the ping manager takes precedence over the one stored on the server.
        val cachedLatency = serverPingManager.pingLatencies[server.hostname]
        val latency = cachedLatency ?: server.pingLatency
        var pingLevel = PingLevel.DEFAULT
        // A latency of zero or less keeps DEFAULT. Otherwise SLOW wins first, then FAST, then
        // MODERATE: 250 gives FAST, 1200 gives SLOW, 500 with maxPingDelay 400 gives SLOW, and 500
        // with maxPingDelay 2000 and minPingDelay 200 gives MODERATE.
        if (latency > 0) {
            pingLevel = if (latency > 1000 || latency > serverPingManager.maxPingDelay) {
                PingLevel.SLOW
            } else if (latency < 300 || latency < serverPingManager.minPingDelay) {
                PingLevel.FAST
            } else {
                PingLevel.MODERATE
            }
        }
        // First alert with the same hostname; null when no alerts have arrived or none match.
        val serverStatus = serverStatuses?.firstOrNull { it.hostname == server.hostname }?.serverStatus
        return ListItem.Server(
            ServerItem(
                server.name,
                server.region,
                uriConverter.getFlagUrl(server.countryCode),
                server.favorite,
                server.hostname,
                ShareHelper.getServerIp(server, protocol),
                server.rank,
                latency,
                pingLevel,
                server.hasOpenVpn,
                server.hasWireGuard,
                server.hasChameleon,
                server.hasChameleon2,
                server.hasChameleon3,
                serverStatus,
                0
            ), isSubItem
        )
    }

    // ================================================
    // Methods
    // ================================================
    suspend fun setServer(hostname: String) {
        // Indicate that fastest server is not selected
        vyprPreferences.setDataStoreValue(
            VyprPreferences.PreferenceKey.IsFastestServerSelected,
            false
        )
        // The fastest-server flag is cleared before the hostname is saved.
        serversRepository.savePreferenceValue(hostname)
    }

    /**
     * Blocks the caller until DataStore answers; an absent value is treated as id 2 and an id
     * unknown to byId falls back to COUNTRY.
     */
    fun getSortMode(): Server.Sort = runBlocking {
        val intValue = (vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.ServerSort) ?: 2)
        val sort : Server.Sort =
            Server.Sort.byId.get(intValue) ?: Server.Sort.COUNTRY

        sort
    }

    fun setSortMode(sort: Server.Sort) {
        viewModelScope.launch {
            // Persisted first; the posted value then reaches the sortModeLiveData source, which
            // sets sortMode and rebuilds.
            vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.ServerSort, sort.id)
            sortModeLiveData.postValue(sort)
        }
    }

    fun setAsFavorite(hostname: String, favorite: Boolean) {
        viewModelScope.launch {
            // A changed favorite passes the flow filter in init, so the list is rebuilt and a new
            // ping round starts.
            serversRepository.database.setFavorite(hostname, favorite)
        }
    }

    /** Pings every server again in the view model's scope. */
    fun refreshPing(sort: Server.Sort) {
        viewModelScope.launch {
            startPing(sort)
        }
    }

    /**
     * Ends without pinging when no server list has arrived yet or it is empty.
     */
    private suspend fun startPing(sort: Server.Sort) = withContext(coroutineDispatcherProvider.fallbackSettings) {
        Logger.log("MEDIATORTEST: Starting ping")
        // Works on the list held at start; later updates to servers do not change this pass.
        val localServers = servers ?: return@withContext
        if (localServers.isEmpty()) {
            return@withContext
        }
        if (sort == Server.Sort.SPEED) {
            speedPingActive.postValue(true)
        }

        val protocol: Int = vyprPreferences.getCurrentProtocol()
        // Asynchronously ping all servers on separate coroutines
        localServers
            .map { server ->
                launch {
                    val result = serverPingManager.getPingLatency(
                        ShareHelper.getServerIp(server, protocol), server.name, server.hostname
                    )
                    serversRepository.database.updateLatency(server.hostname, result.toLong())
                    // postValue calls made before the main thread runs are merged into one
                    // dispatch, so there may be fewer rebuilds than pings.
                    pingStatus.postValue(Resource(Status.SUCCESS, Unit, null, null))
                }
            }.joinAll()
        if (sort == Server.Sort.SPEED) {
            // In SPEED mode a final rebuild follows the last result, so the order reflects every
            // latency.
            sortMode = sort
            sortServers() // Sort by speed only after all servers have returned results.
            speedPingActive.postValue(false)
        }
    }

    /**
     * Sorts and organizes server items based on the current search query and sort mode,
     * then updates the UI via [listItems].
     */
    fun sortServers() {
        // With no servers nothing is posted and the list keeps its previous value.
        val localServers = servers ?: return
        if (localServers.isEmpty()) {
            return
        }

        // Sort inside a coroutine
        viewModelScope.launch(coroutineDispatcherProvider.settings) {
            Logger.log("MEDIATORTEST: Sorting servers")

            val protocol: Int = vyprPreferences.getCurrentProtocol()
            // If there is a search query, simply filter by it then update and return
            if (searchQuery.isNotEmpty()) {
                val lowerCaseQuery = searchQuery.lowercase()
                val filteredServers = localServers
                    .filter { it.name.lowercase().contains(lowerCaseQuery) }
                    .toMutableList<Server>()

                // The Search row is always first, in both branches.
                val items = mutableListOf<ListItem>(ListItem.Search)
                if (filteredServers.isNotEmpty()) {
                    items += ListItem.Header(R.string.serverselect_filtered_servers)
                    // Every server row is followed by a Divider.
                    items += filteredServers.map { toListItem(it, protocol, false) }
                        .flatMap { listOf(it, ListItem.Divider) }
                } else {
                    items += ListItem.NoResult
                }
                listItems.postValue(Resource(Status.SUCCESS, items, null, null))
                return@launch
            }

            // Prepare items
            val items = mutableListOf<ListItem>(ListItem.Search)

            // Current Server
            val currentServer = localServers.find { it.hostname == currentServerHost }
            // The current-server section appears only if currentServerHost matches a listed
            // hostname.
            val current = if (currentServer == null) {
                null
            } else {
                toListItem(currentServer, protocol, false)
            }
            if (current != null) {
                items += ListItem.Header(R.string.current_server)
                items += current
                items += ListItem.Divider
            }

            // Favorites
            val favorites = localServers.filter { it.favorite && it.hostname != currentServerHost }
                .map { toListItem(it, protocol, false) }
                .sortedWith(FavoriteComparator(sortMode))
                .flatMap { listOf(it, ListItem.Divider) }
                .toMutableList()
            if (favorites.isNotEmpty()) {
                // The header goes in front only when there is at least one favorite.
                favorites.add(0, ListItem.Header(R.string.serverselect_favorites))
            }
            items += favorites

            // Other Servers
            val others = localServers
                .filter { !it.favorite && it.hostname != currentServerHost }

            // Sort
            val sortedItems = mutableListOf<ListItem>()
            when (sortMode) {
                Server.Sort.REGION -> {
                    val regionSorted = others.sortedWith(RegionComparator())
                    if (regionSorted.isNotEmpty()) {
                        sortedItems.add(ListItem.Sorting(Server.Sort.REGION))
                        // A Region row is added each time the region differs from the previous
                        // server's, so each region appears once only if the comparator keeps its
                        // servers adjacent.
                        var lastRegion: String? = null

                        regionSorted.forEach {
                            if (it.region != lastRegion) {
                                lastRegion = it.region
                                // A region that RegionItem.find cannot resolve gets no row, but
                                // its Divider is still added.
                                RegionItem.find(it.region)?.let { item ->
                                    sortedItems.add(
                                        ListItem.Region(
                                            item,
                                            item == selectedRegion
                                        )
                                    )
                                }

                                sortedItems += ListItem.Divider
                            }
                            // Only the servers of the expanded region are listed, as sub-items
                            // under its row.
                            if (it.region == selectedRegion?.id) {
                                sortedItems += toListItem(it, protocol, true)
                                sortedItems += ListItem.Divider
                            }
                        }
                    }
                }

                Server.Sort.COUNTRY -> {
                    if (others.isNotEmpty()) {
                        sortedItems += ListItem.Sorting(Server.Sort.COUNTRY)
                    }
                    // The Sorting row is added only for a non-empty list; an empty list adds
                    // nothing.
                    others
                        .sortedWith(CountryComparator())
                        .forEach {
                            sortedItems += toListItem(it, protocol, false)
                            sortedItems += ListItem.Divider
                        }
                }

                Server.Sort.SPEED -> {
                    if (others.isNotEmpty()) {
                        sortedItems += ListItem.Sorting(Server.Sort.SPEED)
                    }
                    // Rows are built before sorting because the speed order works on the computed
                    // latencies in the items.
                    others
                        .map { toListItem(it, protocol, false) }
                        .sortedWith(SpeedComparator())
                        .forEach {
                            sortedItems += it
                            sortedItems += ListItem.Divider
                        }
                }
            }
            // The sorted section always comes after the current server and favorites.
            items += sortedItems

            listItems.postValue(Resource(Status.SUCCESS, items, null, null))
        }
    }
}
