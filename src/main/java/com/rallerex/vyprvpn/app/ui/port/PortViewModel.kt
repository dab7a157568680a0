/*
 * Reads and writes the port and MTU-test preferences behind the port screen, all through
 * VyprPreferences. savePort maps protocol 1 to the Chameleon keys and every other protocol to the
 * OpenVPN 256 keys. The MTU test starts by storing the protocol, a running flag and empty results,
 * then connecting. It is stopped by clearing the flag and disconnecting. Results are read
 * synchronously and can be reset.
 */
package com.rallerex.vyprvpn.app.ui.port

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.AppConstants
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.util2.VpnConnectionMonitor

class PortViewModel(
    application: Application,
    val vyprPreferences: VyprPreferences,
    val settingsRepository: SettingsRepository,
    val accountManager: AccountManager,
    val globalStateManager: GlobalStateManager,
    val businessLogicUi: BusinessLogicUi,
    private val networkConnectivity: VpnConnectionMonitor,
    private val appCoroutineScope: CoroutineScope
) : AndroidViewModel(application) {

    /**
     * A stored -1 becomes an empty string, so the field stays blank; a stored 443 becomes "443".
     */
    suspend fun getAutomaticPort(protocol: Int): String = vyprPreferences.getPort(protocol, false).let {
        if (it == -1) "" else it.toString()
    }

    suspend fun savePort(protocol: Int, auto: Boolean, port: Int?) {
        val autoKey =
            if (protocol == 1) VyprPreferences.PreferenceKey.ProtocolChameleonIsAuto else VyprPreferences.PreferenceKey.ProtocolOpenvpn256IsAuto
        // The caller passes whether the manual button is checked, so the stored is-auto flag is
        // its negation: manual checked stores false.
        vyprPreferences.setDataStoreValue(autoKey, !auto)

        val key =
            if (protocol == 1) VyprPreferences.PreferenceKey.ProtocolChameleonManualPort else VyprPreferences.PreferenceKey.ProtocolOpenvpn256ManualPort
        // A null port removes the manual port key instead of storing a value.
        if (port == null) {
            vyprPreferences.remove(key)
        } else {
            vyprPreferences.setDataStoreValue(key, port)
        }
    }

    fun startMtuOptimization(protocolType: Int) {
        // The writes run in order in one coroutine, so the protocol, running flag and empty
        // results are stored before connect is called. The loading state is posted after that
        // call.
        viewModelScope.launch {
            vyprPreferences.setCurrentProtocol(protocolType)
            vyprPreferences.setMtuRunning(true)
            vyprPreferences.setMtuResults("")

            businessLogicUi.connect(AppConstants.ConnectType.UI_IN_APP)
            globalStateManager.regionUpdates.postValue(Resource(Status.LOADING, null, null, null))
        }
    }

    /**
     * Clears the running flag before the disconnect call, in the view model's scope.
     */
    fun stopMtuOptimization() {
        viewModelScope.launch {
            vyprPreferences.setMtuRunning(false)
            businessLogicUi.disconnect(AppConstants.ConnectType.UI_IN_APP)
        }
    }

    /**
     * runBlocking holds the caller until the data store read returns the stored results.
     */
    fun getMtu() = runBlocking {
        vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.MtuResults)
    }

    fun clearMtu() {
        viewModelScope.launch {
            vyprPreferences.setMtuRunning(false)
            vyprPreferences.setMtuResults("")
            // Only the test's running state; the found MTU (PreferenceKey.Mtu) stays for the next connections.
            vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.MtuResults, "")
        }
    }
}
