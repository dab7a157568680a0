/*
 * Implements ReadAlertDao over a RoomDatabase. markAlertRead inserts through an adapter whose
 * statement replaces any row with the same id, and isAlertRead runs an EXISTS query whose answer
 * it reads as a boolean.
 */
package dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.rallerex.vyprvpn.repository.databasemodel.ReadAlert

class ReadAlertDao_Impl(
    val __db: RoomDatabase,
) : ReadAlertDao {
    val __insertAdapterOfReadAlert: EntityInsertAdapter<ReadAlert> =
        object : EntityInsertAdapter<ReadAlert>() {
            // OR REPLACE makes marking an already-read id a no-op in effect rather than a
            // constraint error.
            override fun createQuery(): String = "INSERT OR REPLACE INTO `ReadAlert` (`id`) VALUES (?)"

            override fun bind(statement: SQLiteStatement, entity: ReadAlert) {
                statement.bindLong(1, entity.id)
            }
        }

    override suspend fun markAlertRead(readAlert: ReadAlert) {
        // Runs as a write inside a transaction.
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfReadAlert.insert(_connection, readAlert)
        }
    }

    override suspend fun isAlertRead(id: Long): Boolean {
        val _sql = "SELECT EXISTS(SELECT 1 FROM `ReadAlert` WHERE id = ?)"
        // Runs as a read-only query outside a transaction.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, id)
                val _result: Boolean
                // EXISTS yields one row holding 0 or 1, so an id that is stored gives 1 and then
                // true. If no row comes back, the result falls back to false.
                if (_stmt.step()) {
                    val _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp != 0
                } else {
                    _result = false
                }
                _result
            } finally {
                // The statement is closed even when binding or stepping throws.
                _stmt.close()
            }
        }
    }
}
