/*
 * Declares storage operations for saved Wi-Fi networks: inserts, an observable full list, and
 * lookup and removal by SSID.
 */
package app.wireguard

import androidx.lifecycle.LiveData
import app.events.WifiNetwork

interface WifiNetworkDao {
    suspend fun insert(wifiNetwork: WifiNetwork)

    fun observeAll(): LiveData<List<WifiNetwork>>

    suspend fun insertAll(list: List<WifiNetwork>)

    suspend fun findBySsid(ssid: String): WifiNetwork?

    suspend fun deleteBySsid(ssid: String)
}
