/*
 * Turns Android connectivity callbacks into NetworkEvent values, logging each one and handing it
 * to the single lambda given at construction. Gained and lost networks become AvailabilityChanged
 * with true or false.
 */
package com.rallerex.vyprvpn.app.common.listeners

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import network.NetworkEvent
import com.rallerex.vyprvpn.app.common.logging.Logger

/**
 * Wrapper around ConnectivityManager.NetworkCallback using a lambda function
 * for all of the callbacks
 */
class NetworkListener(listener: (NetworkEvent) -> Unit) : ConnectivityManager.NetworkCallback() {
    private val callback: (NetworkEvent) -> Unit = { listener.invoke(it) }
    override fun onAvailable(network: Network) {
        Logger.i("Connectivity change: [$network] - new network")
        callback(NetworkEvent.AvailabilityChanged(network, true))
    }

    /**
     * Reports the same network with false, so a consumer can match it to the earlier true event.
     */
    override fun onLost(network: Network) {
        Logger.i("Connectivity change: [$network] - network lost")
        callback(NetworkEvent.AvailabilityChanged(network, false))
    }

    /**
     * Passes on the whole capabilities object unfiltered, leaving interpretation to the consumer.
     */
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        Logger.i("Connectivity change: [$network] - network capabilities $networkCapabilities")
        callback(NetworkEvent.CapabilitiesChanged(network, networkCapabilities))
    }
}
