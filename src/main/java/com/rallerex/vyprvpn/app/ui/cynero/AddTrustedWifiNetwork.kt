package com.rallerex.vyprvpn.app.ui.cynero

import app.events.WifiNetwork
import app.cynero.NetworkListViewModel

/**
 * Add a new trusted wifi network.
 * @param [networkName] - The SSID name of the network. [String]
 */
internal suspend fun NetworkListViewModel.addTrustedWifiNetwork(networkName: String) {
    // The single SSID is wrapped in a one-item list to use the bulk insert.
    wifiNetworkDao.insertAll(listOf(WifiNetwork(networkName)))
}
