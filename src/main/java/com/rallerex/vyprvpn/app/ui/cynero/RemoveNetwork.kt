package com.rallerex.vyprvpn.app.ui.cynero

import app.events.WifiNetwork
import app.cynero.NetworkListViewModel

/**
 * Deletes the network entry from the database
 * @param [entry] - The [WifiNetwork] to be removed. [WifiNetwork]
 */
internal suspend fun NetworkListViewModel.removeNetwork(entry: WifiNetwork) {
    // Matches on the SSID alone, and no other field of entry is used.
    wifiNetworkDao.deleteBySsid(entry.ssid)
}
