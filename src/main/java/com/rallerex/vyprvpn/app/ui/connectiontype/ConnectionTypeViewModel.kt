/*
 * Keeps the connection-type and quick-connect region settings in VyprPreferences and offers the
 * list of server regions from ServersRepository. Writes run as coroutines, while the getters wrap
 * their preference reads in runBlocking, which blocks the calling thread until the value is
 * returned.
 */
package com.rallerex.vyprvpn.app.ui.connectiontype

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.service.data.UriConverter
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ConnectionTypeViewModel(
    application: Application,
    val globalStateManager: GlobalStateManager,
    private val serversRepository: ServersRepository,
    private val vyprPreferences: VyprPreferences,
    uriConverter: UriConverter
) : AndroidViewModel(application) {

    init {
        MutableLiveData<Any>()
    }

    fun changeConnectionType(connectionType: Int) {
        // viewModelScope cancels this write if the view model is cleared before it completes.
        viewModelScope.launch {
            vyprPreferences.setDataStoreValue(PreferenceKey.ConnectionType, connectionType)
        }
    }

    /**
     * Blocks the caller until the preference read returns.
     */
    fun getConnectionType() = runBlocking { vyprPreferences.getConnectionType() }

    fun getRegionList() = liveData {
        // Emits one list, holding each region once, in the order its first server appears.
        emit(serversRepository.database.getServers().map { it.region }.distinct())
    }

    /**
     * Stores an empty region with the any-region flag set to true; saveQuickConnectRegion stores a
     * named region with the flag false, so both methods write the two keys together.
     */
    suspend fun saveQuickConnectRegionAsAny() {
        vyprPreferences.setDataStoreValue(PreferenceKey.QuickConnectRegion, "")
        vyprPreferences.setDataStoreValue(PreferenceKey.QuickConnectAnyRegion, true)
    }

    suspend fun saveQuickConnectRegion(region: String) {
        vyprPreferences.setDataStoreValue(PreferenceKey.QuickConnectRegion, region)
        vyprPreferences.setDataStoreValue(PreferenceKey.QuickConnectAnyRegion, false)
    }

    fun getQuickConnectRegion() = runBlocking { vyprPreferences.getQuickConnectRegion() }

    fun isQuickConnectAnyRegion() = runBlocking { vyprPreferences.isQuickConnectAnyRegion() }

    /** The name of the server picked (the stored host's server), which the TV location shows; "" if none. */
    suspend fun getCurrentServerName() = serversRepository.getCurrentServer()?.name.orEmpty()
}
