/*
 * Implements WifiNetworkDao over a RoomDatabase. Inserts go through the single
 * WifiNetworkInsertionAdapter held in a field, while the reads and the delete prepare their own
 * statement, bind the SSID by index and close it in a finally block.
 */
package app.wireguard

import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import app.events.WifiNetwork

class WifiNetworkDaoImpl(val __db: RoomDatabase) : WifiNetworkDao {
    /**
     * Created once in init and shared by insert and insertAll, so both writes use the same INSERT
     * OR REPLACE statement.
     */
    val __insertionAdapterOfWifiNetwork: WifiNetworkInsertionAdapter

    init {
        __insertionAdapterOfWifiNetwork = WifiNetworkInsertionAdapter()
    }

    override suspend fun insert(wifiNetwork: WifiNetwork) {
        // Single-entity overload of the adapter's insert; insertAll below passes the whole list to
        // the list overload instead.
        performSuspending(__db, false, true) { _connection ->
            __insertionAdapterOfWifiNetwork.insert(_connection, wifiNetwork)
        }
    }

    override fun observeAll(): LiveData<List<WifiNetwork>> {
        val _sql = "SELECT * FROM WifiNetwork"
        // Recomputed each time the WifiNetwork table changes; each row becomes a WifiNetwork built
        // from its ssid column alone.
        return __db.invalidationTracker.createLiveData(arrayOf("WifiNetwork"), false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfSsid = getColumnIndexOrThrow(_stmt, "ssid")
                val _result = mutableListOf<WifiNetwork>()
                while (_stmt.step()) {
                    _result.add(WifiNetwork(_stmt.getText(_columnIndexOfSsid)))
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun insertAll(list: List<WifiNetwork>) {
        performSuspending(__db, false, true) { _connection ->
            __insertionAdapterOfWifiNetwork.insert(_connection, list)
        }
    }

    override suspend fun findBySsid(ssid: String): WifiNetwork? {
        val _sql = "SELECT * FROM WifiNetwork WHERE ssid = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, ssid)
                val _columnIndexOfSsid = getColumnIndexOrThrow(_stmt, "ssid")
                // Only the first matching row is read; with no match the result is null.
                if (_stmt.step()) WifiNetwork(_stmt.getText(_columnIndexOfSsid)) else null
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun deleteBySsid(ssid: String) {
        val _sql = "DELETE FROM WifiNetwork WHERE ssid = ?"
        performSuspending(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, ssid)
                // Deleting an SSID with no stored row changes nothing and raises no error.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }
}
