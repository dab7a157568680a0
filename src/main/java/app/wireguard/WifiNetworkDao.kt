package app.wireguard

import app.events.WifiNetwork
import y2.f_2

interface WifiNetworkDao {
    suspend fun insert(wifiNetwork: WifiNetwork)

    fun observeAll(): f_2

    suspend fun insertAll(list: List<WifiNetwork>)

    /**
     * Returns null when no stored network has this SSID.
     */
    suspend fun findBySsid(ssid: String): WifiNetwork?

    suspend fun deleteBySsid(ssid: String)
}
