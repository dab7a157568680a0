package appcore.vpn.client.common.setup.wifi

import android.app.Application
import app.events.WifiNetwork
import app.wireguard.WifiNetworkDao
import legacydatabase.VpnDatabaseHelper

/**
 * Fills a newly created WifiNetwork table with the trusted networks that the older app kept in
 * its own database (`moneyloggerdb`, table `wifinetworks`), when that database is on the device.
 */
object WifiNetworkInitializer {

    suspend fun initialize(application: Application, dao: WifiNetworkDao) {
        if (!application.getDatabasePath("moneyloggerdb").exists()) return
        val networks = ArrayList<WifiNetwork>()
        VpnDatabaseHelper(application, "moneyloggerdb", null, 1).use { helper ->
            helper.readableDatabase.query("wifinetworks", arrayOf("ssid"), null, null, null, null, null).use { cursor ->
                while (cursor.moveToNext()) networks.add(WifiNetwork(cursor.getString(0)))
            }
        }
        dao.insertAll(networks)
    }
}
