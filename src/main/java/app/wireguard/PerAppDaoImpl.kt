/*
 * Implements PerAppDao over a RoomDatabase by preparing SQLite statements directly. Every member
 * except insertAll prepares a statement, binds parameters by 1-based index, steps through its rows
 * and closes it in a finally block, so a failing bind or read still releases it. getAll,
 * observeAll and observeByPackage share the row-to-PerApp mapping in readPerApps, while insertAll
 * hands its list to the single insertion adapter held in a field.
 */
package app.wireguard

import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.events.PerApp
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting

class PerAppDaoImpl(val __db: RoomDatabase) : PerAppDao {
    /**
     * Built once in init and reused by every insertAll call; it supplies the INSERT statement and
     * binds each PerApp in turn.
     */
    val __insertionAdapterOfPerApp: PerAppInsertionAdapter

    init {
        __insertionAdapterOfPerApp = PerAppInsertionAdapter()
    }

    /**
     * Reads pass (true, false) to performSuspending and writes pass (false, true); keep that
     * pairing when adding members.
     */
    override suspend fun getAll(): List<PerApp> {
        val _sql = "SELECT * FROM PerApp"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                readPerApps(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    override fun observeAll(): LiveData<List<PerApp>> {
        val _sql = "SELECT * FROM PerApp"
        // The lambda reruns whenever the PerApp table is reported changed, preparing and closing a
        // fresh statement each time rather than reusing one.
        return __db.invalidationTracker.createLiveData(arrayOf("PerApp"), false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                readPerApps(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun insertAll(list: List<PerApp>) {
        performSuspending(__db, false, true) { _connection ->
            __insertionAdapterOfPerApp.insert(_connection, list)
        }
    }

    override suspend fun getAllSettings(): List<String> {
        val _sql = "SELECT packageName FROM PerApp WHERE vpnSetting = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // The setting is stored as its integer value, so the enum is converted through
                // value before binding.
                _stmt.bindLong(1, PerAppSetting.AUTO_CONNECT.value.toLong())
                val _result = mutableListOf<String>()
                while (_stmt.step()) {
                    // Column 0 is packageName, the only column this query selects.
                    _result.add(_stmt.getText(0))
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun countBySettings(vararg settings: PerAppSetting): Int {
        val str = "SELECT COUNT(*) FROM PerApp WHERE vpnSetting IN ("
        val builder = StringBuilder()
        builder.append(str)
        val i = settings.size
        // One placeholder per setting in the IN list
        appendPlaceholders(builder, i)
        // For example, two settings give "... IN (?,?)", and the loop below binds them at indexes
        // 1 and 2 in the order passed.
        val query = builder.append(")").toString()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(query)
            try {
                var _argIndex = 1
                for (setting in settings) {
                    _stmt.bindLong(_argIndex, setting.value.toLong())
                    _argIndex++
                }
                // Reads the single count row that COUNT(*) produces and narrows the Long count to
                // Int.
                if (_stmt.step()) _stmt.getLong(0).toInt() else 0
            } finally {
                _stmt.close()
            }
        }
    }

    override fun observeByPackage(packageName: String): LiveData<PerApp?> {
        val _sql = "SELECT * FROM PerApp WHERE packageName = ?"
        return __db.invalidationTracker.createLiveData(arrayOf("PerApp"), false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, packageName)
                // Reads every matching row but keeps only the first; with no match the LiveData
                // holds null.
                readPerApps(_stmt).firstOrNull()
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun deleteByPackages(list: ArrayList<String>) {
        val str = "DELETE FROM PerApp WHERE packageName IN ("
        val builder = StringBuilder()
        builder.append(str)
        val i = list.size
        // One placeholder per package name in the IN list
        appendPlaceholders(builder, i)
        // Three package names, for instance, give "... IN (?,?,?)" with each name bound as text at
        // indexes 1 to 3.
        val query = builder.append(")").toString()
        performSuspending(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(query)
            try {
                var _argIndex = 1
                for (item in list) {
                    _stmt.bindText(_argIndex, item)
                    _argIndex++
                }
                // A single step executes the DELETE; names with no stored row are simply not
                // matched.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun updateSetting(packageName: String, setting: PerAppSetting) {
        val _sql = "UPDATE PerApp SET vpnSetting = ? WHERE packageName = ?"
        performSuspending(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.bindLong(1, setting.value.toLong())
                _stmt.bindText(2, packageName)
                // If no row has this packageName, the UPDATE changes nothing and raises no error.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun deleteSetting(setting: PerAppSetting) {
        // With no WHERE clause, every PerApp row gets the same vpnSetting.
        val _sql = "UPDATE PerApp SET vpnSetting = ?"
        performSuspending(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.bindLong(1, setting.value.toLong())
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    private fun readPerApps(_stmt: SQLiteStatement): List<PerApp> {
        // Columns are located by name, so the SELECT * column order does not matter; a missing
        // column throws before any row is read.
        val _columnIndexOfPackageName = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfAppName = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfVpnSetting = getColumnIndexOrThrow(_stmt, "vpnSetting")
        val _result = mutableListOf<PerApp>()
        // Steps until the statement has no more rows while the caller keeps ownership of closing
        // it; each stored vpnSetting integer becomes a PerAppSetting through toSetting.
        while (_stmt.step()) {
            _result.add(
                PerApp(
                    _stmt.getText(_columnIndexOfPackageName),
                    _stmt.getText(_columnIndexOfAppName),
                    PerAppSetting.toSetting(_stmt.getLong(_columnIndexOfVpnSetting).toInt()),
                ),
            )
        }
        return _result
    }
}
