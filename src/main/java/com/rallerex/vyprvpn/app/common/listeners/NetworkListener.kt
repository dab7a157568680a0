package com.rallerex.vyprvpn.app.common.listeners

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import l5.NetworkEvent
import od.AppLog

/**
 * Wrapper around ConnectivityManager.NetworkCallback using a lambda function
 * for all of the callbacks
 */
class NetworkListener(listener: (NetworkEvent) -> Unit) : ConnectivityManager.NetworkCallback() {
    /**
     * Forwards every event to the listener given at construction; each override logs, then sends
     * exactly one event.
     */
    private val callback: (NetworkEvent) -> Unit = { listener.invoke(it) }
    override fun onAvailable(network: Network) {
        AppLog.i("Connectivity change: [$network] - new network")
        // Available maps to Availability with true; onLost sends the same type with false.
        callback(NetworkEvent.Availability(network, true))
    }

    override fun onLost(network: Network) {
        AppLog.i("Connectivity change: [$network] - network lost")
        callback(NetworkEvent.Availability(network, false))
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        AppLog.i("Connectivity change: [$network] - network capabilities $networkCapabilities")
        callback(NetworkEvent.CapabilitiesChanged(network, networkCapabilities))
    }
}
