/*
 * Builds the two lists for the TV customization screen: servers and regions. Each list starts with
 * a Header and marks which entry is current. Each LiveData reads the server table on the IO
 * dispatcher once it becomes active, then passes the rows through a prepare function that reads
 * preferences to set the current flags. currentServerHost is read once at construction, then
 * updated by a collector started in init. The server list uses whatever host that field holds when
 * the list is built.
 */
package com.rallerex.vyprvpn.app.ui.customization

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.service.data.UriConverter
import com.rallerex.vyprvpn.app.ui.main.RegionItem
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.ui.server.ServerItem
import app.util.ShareHelper

class ServerTvViewModel(
    application: Application,
    private val serversRepository: ServersRepository,
    private val vyprPreferences: VyprPreferences,
    private val uriConverter: UriConverter,
) : AndroidViewModel(application) {

    val serversLiveData = liveData(Dispatchers.IO) {
        emit(prepareServerItems(serversRepository.database.getServers()))
    }
    val regionsLiveData = liveData(Dispatchers.IO) {
        emit(prepareRegionItems(serversRepository.database.getServers().map { it.region }.distinct()))
    }

    /**
     * runBlocking holds the constructing thread until the stored host is read, so the field
     * already has a value before serversLiveData compares hostnames against it.
     */
    var currentServerHost = runBlocking { vyprPreferences.getCurrentServerHost() }

    init {
        // Keep the current host in sync with the stored preference
        viewModelScope.launch {
            vyprPreferences.getDataStoreFlow(VyprPreferences.PreferenceKey.CurrentVpnServer).collectLatest {
                currentServerHost = it
            }
        }
    }

    /**
     * The region list is a header, then AnyRegion, then the known regions sorted by name. Names
     * that RegionItem.fromName cannot map are dropped. If the any-region preference is on, no
     * Region row is marked current.
     */
    private suspend fun prepareRegionItems(regions: List<String>): List<ListItem> {
        val list = mutableListOf<ListItem>(Header(R.string.available_regions))
        val isAnyRegionCurrent = vyprPreferences.isQuickConnectAnyRegion()
        val currentRegion = vyprPreferences.getQuickConnectRegion()
        list.add(AnyRegion(isAnyRegionCurrent))
        list.addAll(regions.mapNotNull { RegionItem.fromName(it) }
            .map { Region(it, !isAnyRegionCurrent && it.regionName == currentRegion) }.sortedBy { it.regionItem.regionName })
        return list
    }

    /**
     * Servers are sorted by name. A row is current only when fastest-server mode is off and its
     * hostname equals currentServerHost, so with fastest mode on every row is false. The IP shown
     * depends on the stored protocol.
     */
    private suspend fun prepareServerItems(servers: List<com.rallerex.vyprvpn.repository.databasemodel.Server>): List<ListItem> {
        val list = mutableListOf<ListItem>(Header(R.string.servers))
        val protocol = vyprPreferences.getCurrentProtocol()
        val fastestEnabled = vyprPreferences.isFastestServerSelected()
        list.addAll(
            servers.sortedBy { it.name }.map { server ->
                Server(ServerItem(
                    server.name,
                    server.region,
                    uriConverter.getFlagUrl(server.countryCode),
                    server.favorite,
                    server.hostname,
                    ShareHelper.getServerIp(server, protocol),
                    server.rank,
                    server.pingLatency,
                    null,
                    server.hasOpenVpn,
                    server.hasWireGuard,
                    server.hasChameleon,
                    server.hasChameleon2,
                    server.hasChameleon3,
                    null,
                    512,
                ),
                    !fastestEnabled && server.hostname == currentServerHost)
            }
        )
        return list
    }

    /**
     * Being sealed, the list item types can be matched exhaustively in a when expression.
     */
    sealed interface ListItem

    data class Header(@StringRes val nameResId: Int) : ListItem
    data class Region(val regionItem: RegionItem, val isCurrent: Boolean) : ListItem
    data class Server(val serverItem: ServerItem, val isCurrent: Boolean) : ListItem
    data class AnyRegion(val isCurrent: Boolean) : ListItem
    data class FastestServer(val isCurrent: Boolean = false) : ListItem
}
