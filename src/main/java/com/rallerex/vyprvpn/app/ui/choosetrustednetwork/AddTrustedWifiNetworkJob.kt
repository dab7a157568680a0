/*
 * Saves one Wi-Fi network through the view model's DAO; the caller runs it inside its own
 * coroutine.
 */
package com.rallerex.vyprvpn.app.ui.choosetrustednetwork

import app.events.WifiNetwork

class AddTrustedWifiNetworkJob(private val viewModel: ChooseTrustedNetworkViewModel,
                               private val network: WifiNetwork) {
    suspend fun run() {
        viewModel.wifiNetworkDao.insert(network)
    }
}
