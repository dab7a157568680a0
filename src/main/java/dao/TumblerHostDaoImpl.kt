/*
 * Writes to and clears the TumblerHost table through Room. insert binds every host into the one
 * prepared INSERT, and deleteAll empties the table with a single DELETE. Both run as blocking
 * writes inside a transaction on the database passed in.
 */
package dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.rallerex.vyprvpn.repository.databasemodel.TumblerHost

class TumblerHostDaoImpl(
    val __db: RoomDatabase,
) : TumblerHostDao {
    val __insertAdapterOfTumblerHost: EntityInsertAdapter<TumblerHost> =
        object : EntityInsertAdapter<TumblerHost>() {
            override fun createQuery(): String = "INSERT OR ABORT INTO `TumblerHost` (`id`,`name`,`type`) VALUES (?,?,?)"

            // Columns are bound by position in the order of createQuery: id, then name taken from
            // host, then type widened to a long.
            override fun bind(statement: SQLiteStatement, entity: TumblerHost) {
                val _tmpId = entity.id
                // A null id is bound as SQL NULL rather than as a number.
                if (_tmpId == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindLong(1, _tmpId)
                }
                statement.bindText(2, entity.host)
                statement.bindLong(3, entity.type.toLong())
            }
        }

    override fun insert(hosts: List<TumblerHost>) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfTumblerHost.insert(_connection, hosts)
        }
    }

    override fun deleteAll() {
        val _sql = "DELETE FROM TumblerHost"
        performBlocking(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }
}
