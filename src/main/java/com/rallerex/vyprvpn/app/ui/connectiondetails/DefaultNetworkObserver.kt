package com.rallerex.vyprvpn.app.ui.connectiondetails

import android.content.Context
import android.telephony.TelephonyManager
import androidx.lifecycle.Observer
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.states.TransportType
import ge.a_2
import app.util.AppHelpers
import wifi.WifiUtils

class DefaultNetworkObserver(private val fragment: ConnectionDetailsFragment) : Observer<TransportType> {
    override fun onChanged(defaultNetwork: TransportType) {
        a_2.a.b("Received default network change: %s", defaultNetwork)
        // Returns early if the fragment is no longer attached to a context.
        val context = fragment.context ?: return
        val networkType = when (defaultNetwork) {
            TransportType.TRANSPORT_CELLULAR -> {
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                telephonyManager.networkOperatorName
            }
            TransportType.TRANSPORT_WIFI -> WifiUtils.getSsid(WifiUtils.getWifiInfo(context))
            TransportType.TRANSPORT_ETHERNET -> context.getString(R.string.connection_details_ethernet)
            // No name is shown for VPN or unknown transports.
            TransportType.TRANSPORT_VPN, TransportType.TRANSPORT_UNKNOWN -> ""
        }

        fragment.binding.networkName.setValueOrDefault(networkType)

        // With no physical network, the data timer is stopped and the transfer views are cleared.
        if (defaultNetwork == TransportType.TRANSPORT_UNKNOWN || defaultNetwork == TransportType.TRANSPORT_VPN) {
            fragment.dataTimerTask?.cancel()
            fragment.dataTimerTask = null
            fragment.resetDataViews()
            fragment.binding.dataTransferred.reset()
            return
        }

        if (AppHelpers.isConnectedState(fragment.getViewModel().stateManager)) {
            // The null check keeps a second timer task from starting while one is already running.
            if (fragment.dataTimerTask == null) {
                // start showing the tunnel's transferred data
                fragment.startTunnelTotalDataTransferred()
            }
        } else if (!fragment.getViewModel().isConnected) {
            fragment.getViewModel().refreshPublicIP()
        }
    }
}
