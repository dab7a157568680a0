package network

import android.net.Network
import android.net.NetworkCapabilities

/**
 * A change of a network that ConnectivityManager reports, as NetworkListener forwards it.
 */
sealed class NetworkEvent {
    /** The network became available (true) or was lost (false). */
    data class AvailabilityChanged(val network: Network, val isAvailable: Boolean) : NetworkEvent()

    /** The network's capabilities changed. */
    data class CapabilitiesChanged(val network: Network, val capabilities: NetworkCapabilities) : NetworkEvent()
}
