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
import servernames.ServerNameFormatter
import servers.ServerItem

class ServerTvViewModel(
    application: Application,
    private val serversRepository: ServersRepository,
    private val vyprPreferences: VyprPreferences,
    private val uriConverter: UriConverter,
) : AndroidViewModel(application) {

    /**
     * Runs once when first observed; later changes to currentServerHost do not rebuild this list.
     */
    val serversLiveData = liveData(Dispatchers.IO) {
        emit(prepareServerItems(serversRepository.serverDao.getAllServers()))
    }
    val regionsLiveData = liveData(Dispatchers.IO) {
        emit(prepareRegionItems(serversRepository.serverDao.getRegions()))
    }

    /**
     * Read synchronously so the host is already set before an observer starts the server-list
     * block, which marks the current server against it.
     */
    var currentServerHost = runBlocking { vyprPreferences.getServerHost() }

    init {
        // Keep the current host in sync with the stored preference
        viewModelScope.launch {
            vyprPreferences.observe(VyprPreferences.PreferenceKey.CurrentVpnServer).collectLatest {
                currentServerHost = it
            }
        }
    }

    private suspend fun prepareRegionItems(regions: List<String>): List<ListItem> {
        val list = mutableListOf<ListItem>(Header(R.string.available_regions))
        val isAnyRegionCurrent = vyprPreferences.isAnyRegionSelected()
        val currentRegion = vyprPreferences.getSelectedRegion()
        list.add(AnyRegion(isAnyRegionCurrent))
        // Names that RegionItem.fromName cannot resolve are dropped. Only regions are sorted, so
        // Header and AnyRegion stay first. A region is current only when "any region" is off, so
        // at most one of AnyRegion and the matching Region is current.
        list.addAll(regions.mapNotNull { RegionItem.fromName(it) }
            .map { Region(it, !isAnyRegionCurrent && it.regionName == currentRegion) }.sortedBy { it.regionItem.regionName })
        return list
    }

    private suspend fun prepareServerItems(servers: List<com.rallerex.vyprvpn.repository.databasemodel.Server>): List<ListItem> {
        val list = mutableListOf<ListItem>(Header(R.string.servers))
        val sortMode = vyprPreferences.getSortMode()
        val fastestEnabled = vyprPreferences.isFastestServerEnabled()
        // A server is current only when fastest-server mode is off and its host equals
        // currentServerHost. Otherwise no server row is current.
        list.addAll(
            servers.sortedBy { it.name }.map { server ->
                Server(ServerItem(
                    server.name,
                    server.region,
                    uriConverter.convert(server.iconPath),
                    false,
                    server.host,
                    ServerNameFormatter.format(server, sortMode),
                    server.priority,
                    supportsWireGuard = server.supportsWireGuard,
                    supportsOpenVpn = server.supportsOpenVpn,
                    supportsChameleon = server.supportsChameleon,
                    supportsIkev2 = server.supportsIkev2,
                    supportsIpsec = server.supportsIpsec,
                ),
                    !fastestEnabled && server.host == currentServerHost)
            }
        )
        return list
    }

    /**
     * Sealed, so a `when` over the row types is exhaustive.
     */
    sealed interface ListItem

    data class Header(@StringRes val nameResId: Int) : ListItem
    data class Region(val regionItem: RegionItem, val isCurrent: Boolean) : ListItem
    data class Server(val serverItem: ServerItem, val isCurrent: Boolean) : ListItem
    data class AnyRegion(val isCurrent: Boolean) : ListItem
    data class FastestServer(val isCurrent: Boolean = false) : ListItem
}
