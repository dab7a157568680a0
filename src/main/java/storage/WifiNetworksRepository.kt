package storage

import android.app.Application
import app.events.WifiNetwork
import app.wireguard.WifiNetworkDao
import com.rallerex.vyprvpn.repository.database.VyprDatabase

/**
 * The trusted Wi-Fi networks kept in the Room database (table `WifiNetwork`).
 */
class WifiNetworksRepository(application: Application) {

    private val dao: WifiNetworkDao by lazy {
        VyprDatabase.getInstance(application).wifiNetworkDao()
    }

    suspend fun insertAll(list: List<WifiNetwork>) = dao.insertAll(list)
}
