/*
 * Backs the connection details screen by tracking the default network and the user's public IP. On
 * creation it registers a default-network callback that turns each network event into a
 * TransportType posted on the monitor's transportType, and it seeds publicIp with the last stored
 * physical IP. refreshPublicIP asks the network repository for connection info and keeps the
 * reported IP only when the response says the tunnel is down. The callback, the timer task and the
 * transport LiveData all live on the shared NetworkMonitor, so onCleared must unregister and clear
 * them for the next instance to start cleanly.
 */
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
import com.rallerex.vyprvpn.app.common.listeners.NetworkListener
import com.rallerex.vyprvpn.app.common.states.TransportType
import android.net.NetworkCapabilities
import network.NetworkEvent
import timber.log.Timber
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConnectionDetailsViewModel(
    application: Application,
    val preferences: VyprPreferences,
    val stateManager: GlobalStateManager,
    val networkRepository: NetworkRepository,
    val serversRepository: ServersRepository,
    val connectionMonitor: NetworkMonitor
) : AndroidViewModel(application) {
    val publicIp = MutableLiveData<String?>()

    /**
     * If the monitor already holds a callback, that existing callback is registered rather than a
     * new NetworkListener.
     */
    init {
        // register network callback
        if (connectionMonitor.networkChangeCallback == null) {
            connectionMonitor.networkChangeCallback =
                NetworkListener(::onDefaultNetworkChanged)
        }
        connectionMonitor.networkChangeCallback?.let {
            try {
                val connectivityManager =
                    connectionMonitor.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.registerDefaultNetworkCallback(it)
            } catch (e : RuntimeException) {
                // registration failures are only tolerated on API 30
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                    Timber.e(e)
                } else {
                    throw e
                }
                // Clearing the field on the tolerated path keeps onCleared from unregistering a
                // callback that never got registered.
                connectionMonitor.networkChangeCallback = null
            }
        }

        // publicIp stays null until this stored value arrives, and it may be overwritten by a
        // later refreshPublicIP.
        viewModelScope.launch {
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
        connectionMonitor.networkChangeCallback?.let {
            connectivityManager.unregisterNetworkCallback(
                it
            )
        }
        // Resetting to null lets the next ViewModel's init build a fresh NetworkListener bound to
        // its own onDefaultNetworkChanged.
        connectionMonitor.networkChangeCallback = null

        // stop timer
        connectionMonitor.timerTask?.cancel()
        connectionMonitor.timerTask = null
        connectionMonitor.timer.cancel()
    }

    // Fetches the public IP of the current network and stores it
    fun refreshPublicIP() {
        // Runs on Dispatchers.IO for the network call, which is why publicIp is set with postValue
        // instead of setValue.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response =
                    networkRepository.getConnectionInfo(true)
                if (response.isSuccessful) {
                    // Only an explicit isConnected false counts; a null body or null flag skips
                    // the update, so an address seen through the tunnel is not stored as the
                    // physical IP.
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
                Timber.d(
                    "Error occurred while trying to call connection info API: %s",
                    e.message
                )
            }
        }
    }

    /**
     * Yields -1 when getCurrentServer returns null, so callers must treat a negative value as no
     * latency.
     */
    suspend fun getLatency(): Int = serversRepository.getCurrentServer()?.pingLatency ?: -1

    /**
     * Only KS_ACTIVE counts as connected; every other state reads as false.
     */
    val isConnected: Boolean
        get() = stateManager.connectionState.value.state == ConnectionState.KS_ACTIVE

    /** Publishes the default network's transport to the monitor's transportType. */
    private fun onDefaultNetworkChanged(event: NetworkEvent) {
        // Gaining availability maps to null and posts nothing, leaving the transport to
        // CapabilitiesChanged events; losing it posts NO_CONNECTIVITY.
        val transport = when (event) {
            is NetworkEvent.AvailabilityChanged -> if (event.isAvailable) null else TransportType.NO_CONNECTIVITY
            is NetworkEvent.CapabilitiesChanged -> when {
                // VPN is checked first, so capabilities with both VPN and WiFi transports report
                // VPN, and WiFi with cellular reports WIFI.
                event.capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> TransportType.VPN
                event.capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> TransportType.WIFI
                event.capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> TransportType.CELLULAR
                event.capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> TransportType.ETHERNET
                else -> TransportType.NO_CONNECTIVITY
            }
        }
        // postValue is used because network callbacks are delivered off the main thread.
        transport?.let { connectionMonitor.transportType.postValue(it) }
    }
}
