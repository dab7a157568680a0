package app.wireguard

import androidx.room.RoomDatabase
import androidx.room.util.a_2
import app.database.workspec.ExecuteCallable
import app.database.workspec.QueryCallable
import app.database.workspec.StringQueryFunction
import app.events.WifiNetwork
import app.cynero.CallbackDispatcher
import app.ui.server.RowMapper
import y2.f_2

class WifiNetworkDaoImpl(val __db: RoomDatabase) : WifiNetworkDao {
    val __insertionAdapterOfWifiNetwork: WifiNetworkInsertionAdapter

    init {
        __insertionAdapterOfWifiNetwork = WifiNetworkInsertionAdapter()
    }

    override suspend fun insert(wifiNetwork: WifiNetwork) {
        a_2.e(__db, ExecuteCallable(9, this,
            wifiNetwork), false, true)
    }

    /**
     * The table name must match the WifiNetwork table for the result to follow its changes.
     */
    override fun observeAll(): f_2 =
        __db.g().b(arrayOf<String>("WifiNetwork"),
                RowMapper(7))

    override suspend fun insertAll(list: List<WifiNetwork>) {
        a_2.e(__db, CallbackDispatcher(6, this,
            list), false, true)
    }

    /**
     * This is the read path, passing (true, false). The writes in this class pass (false, true).
     */
    override suspend fun findBySsid(ssid: String): WifiNetwork? =
        a_2.e(__db, QueryCallable(ssid, 4), true, false)

    override suspend fun deleteBySsid(ssid: String) {
        a_2.e(__db, StringQueryFunction(ssid, 5), false, true)
    }
}
