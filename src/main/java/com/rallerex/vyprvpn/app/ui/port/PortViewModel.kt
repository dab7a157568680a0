package com.rallerex.vyprvpn.app.ui.port

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.app.common.AppConstants
import com.rallerex.vyprvpn.app.common.BusinessLogicUi
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class PortViewModel
@Inject
constructor(
    application: Application,
    val vyprPreferences: VyprPreferences,
    val portRangeProvider: PortRangeProvider,
    val connectionSettings: ConnectionSettings,
    val globalStateManager: GlobalStateManager,
    val businessLogicUi: BusinessLogicUi
) : AndroidViewModel(application) {

    suspend fun savePort(protocolType: Int, isAutomatic: Boolean, port: Int?) {
        // The automatic flag is stored first; setPort is also given the same flag.
        vyprPreferences.setAutomaticPort(protocolType, isAutomatic)
        vyprPreferences.setPort(protocolType, isAutomatic, port)
    }

    suspend fun getAutomaticPort(protocolType: Int): Int = vyprPreferences.getAutomaticPort(protocolType)

    fun startMtuOptimization(protocolType: Int) {
        viewModelScope.launch {
            // The protocol and running flag are set and old results are cleared before the
            // connection starts, so it never sees stale results.
            vyprPreferences.setProtocolType(protocolType)
            vyprPreferences.setMtuRunning(true)
            vyprPreferences.setMtuResults("")

            businessLogicUi.startConnection(AppConstants.ConnectType.UI_IN_APP)
            // LOADING with no data is posted for region updates.
            globalStateManager.regionUpdates.postValue(Resource(Status.LOADING, null, null, null))
        }
    }

    fun stopMtuOptimization() {
        viewModelScope.launch {
            vyprPreferences.setMtuRunning(false)
            businessLogicUi.stopConnection(AppConstants.ConnectType.UI_IN_APP)
        }
    }

    // This blocks the calling thread until the DataStore read finishes.
    fun getMtu() = runBlocking {
        vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.MtuResults.key)
    }

    fun clearMtu() {
        viewModelScope.launch {
            vyprPreferences.setMtuRunning(false)
            vyprPreferences.setMtuResults("")
            // Unlike startMtuOptimization, this also clears the MtuKey value.
            vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.Mtu.key, "")
        }
    }
}
