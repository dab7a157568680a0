package com.rallerex.vyprvpn.app.ui.connectiondetails

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.util.NetworkMonitor
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import ge.a_2
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ui.callbacks.NetworkChangeCallback

/**
 * ViewModel for the connection details screen. It keeps the monitor's default-network callback
 * registered while the screen's ViewModel is alive.
 */
internal class ConnectionDetailsViewModel(
    application: Application,
    val preferences: VyprPreferences,
    val stateManager: GlobalStateManager,
    val networkRepository: NetworkRepository,
    val serversRepository: ServersRepository,
    val connectionMonitor: NetworkMonitor
) : AndroidViewModel(application) {
    val publicIp = MutableLiveData<String?>()

    init {
        // register network callback
        if (connectionMonitor.networkCallback == null) {
            connectionMonitor.networkCallback =
                NetworkChangeCallback(connectionMonitor::onDefaultNetworkChanged)
        }
        connectionMonitor.networkCallback?.let {
            try {
                val connectivityManager =
                    connectionMonitor.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.registerDefaultNetworkCallback(it)
            } catch (e : RuntimeException) {
                // registration failures are only tolerated on API 30
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                    a_2.a.e(e)
                } else {
                    // On any other API level the failure propagates out of construction.
                    throw e
                }
                // Reached only on API 30. Clearing the callback means onCleared has nothing to
                // unregister for a registration that failed.
                connectionMonitor.networkCallback = null
            }
        }

        viewModelScope.launch {
            // Starts with the last stored address, which may be null, so the view has a value
            // before any refresh finishes.
            publicIp.postValue(
                preferences.getDataStoreValue(
                    PreferenceKey.LastResolvedUserPhysicalIp
                )
            )
        }
    }

    public override fun onCleared() {
        // unregister network callback
        val connectivityManager =
            connectionMonitor.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectionMonitor.networkCallback?.let {
            connectivityManager.unregisterNetworkCallback(
                it
            )
        }
        connectionMonitor.networkCallback = null

        // stop timer
        connectionMonitor.timerTask?.cancel()
        connectionMonitor.timerTask = null
        connectionMonitor.timer.cancel()
    }

    // Fetches the public IP of the current network and stores it
    fun refreshPublicIP() {
        // Runs on the IO dispatcher, so results go out through postValue.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response =
                    networkRepository.getConnectionInfo(true)
                if (response.isSuccessful) {
                    // A null body compares unequal to false and is skipped. Only an address
                    // reported while not connected is kept, matching the physical-IP key it is
                    // saved under.
                    if (response.body()?.isConnected == false) {
                        response.body()?.ipAddress?.let { address ->
                            publicIp.postValue(address)
                            preferences.setDataStoreValue(
                                PreferenceKey.LastResolvedUserPhysicalIp,
                                address
                            )
                        }
                    }
                }
            } catch (e: IOException) {
                a_2.a.b(
                    "Error occurred while trying to call connection info API: %s",
                    e.message
                )
            }
        }
    }

    /**
     * Returns -1 when there is no current server.
     */
    suspend fun getLatency(): Int = serversRepository.getCurrentServer()?.latency ?: -1

    val isConnected: Boolean
        get() = stateManager.connectionState.d().a == ConnectionState.KS_ACTIVE
}
