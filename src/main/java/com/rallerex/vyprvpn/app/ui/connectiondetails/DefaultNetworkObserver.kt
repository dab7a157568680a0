/*
 * Reacts to each new default-network TransportType for the connection details fragment. It first
 * shows the network's name: the operator for cellular, the SSID for WiFi, a fixed label for
 * ethernet, or an empty string otherwise. Then it stops and resets the data views for VPN or no
 * connectivity, starts them when connected without a running data timer, or refreshes the public
 * IP when not connected. It reads and writes the fragment's dataTimerTask.
 */
package com.rallerex.vyprvpn.app.ui.connectiondetails

import android.content.Context
import android.telephony.TelephonyManager
import androidx.lifecycle.Observer
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.states.TransportType
import timber.log.Timber
import app.util.AppHelpers
import util.WifiUtils

class DefaultNetworkObserver(private val fragment: ConnectionDetailsFragment) : Observer<TransportType> {
    override fun onChanged(defaultNetwork: TransportType) {
        Timber.d("Received default network change: %s", defaultNetwork)
        // A detached fragment has no context, so the event is dropped without touching the
        // binding.
        val context = fragment.context ?: return
        val networkType = when (defaultNetwork) {
            TransportType.CELLULAR -> {
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                telephonyManager.networkOperatorName
            }
            TransportType.WIFI -> WifiUtils.getSsid(WifiUtils.getWifiInfo(context))
            TransportType.ETHERNET -> context.getString(R.string.connection_details_ethernet)
            TransportType.VPN, TransportType.NO_CONNECTIVITY -> ""
        }

        fragment.binding.connectionNetwork.setValueOrDefault(networkType)

        // Cancelling and nulling the task stops further data updates and lets a later usable
        // network start a new task; returning here also skips the IP refresh.
        if (defaultNetwork == TransportType.NO_CONNECTIVITY || defaultNetwork == TransportType.VPN) {
            fragment.dataTimerTask?.cancel()
            fragment.dataTimerTask = null
            fragment.resetDataViews()
            return
        }

        // Two connection checks are used: AppHelpers.isConnectedState here and the KS_ACTIVE-only
        // isConnected below, so the refresh runs only when both say not connected.
        if (AppHelpers.isConnectedState(fragment.viewModel.stateManager)) {
            // The null check keeps repeated events, such as WIFI followed by CELLULAR, from
            // starting a second data timer.
            if (fragment.dataTimerTask == null) {
                // start showing the tunnel's transferred data
                fragment.handleConnectionState()
            }
        } else if (!fragment.viewModel.isConnected) {
            fragment.viewModel.refreshPublicIP()
        }
    }
}
