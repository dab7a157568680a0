package app.wireguard

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.events.OpenVpnEvent

class OpenVpnEventDaoImpl(val __db: RoomDatabase) : OpenVpnEventDao {
    @JvmField
    val insertionAdapter: EntityInsertAdapter<OpenVpnEvent> =
        object : EntityInsertAdapter<OpenVpnEvent>() {
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `OpenVpnEvent` (`time`,`outputType`,`message`,`errorCode`) VALUES (?,?,?,?)"

            override fun bind(statement: SQLiteStatement, entity: OpenVpnEvent) {
                statement.bindLong(1, entity.time)
                statement.bindText(2, entity.outputType)
                statement.bindText(3, entity.message)
                statement.bindLong(4, entity.errorCode.toLong())
            }
        }

    override suspend fun insert(event: OpenVpnEvent) {
        performSuspending(__db, false, true) { _connection ->
            insertionAdapter.insert(_connection, event)
        }
    }

    override suspend fun getAll(): List<OpenVpnEvent> {
        val _sql = "SELECT * FROM OpenVpnEvent ORDER BY time LIMIT 10000"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _cTime = getColumnIndexOrThrow(_stmt, "time")
                val _cOutputType = getColumnIndexOrThrow(_stmt, "outputType")
                val _cMessage = getColumnIndexOrThrow(_stmt, "message")
                val _cErrorCode = getColumnIndexOrThrow(_stmt, "errorCode")
                val _result = mutableListOf<OpenVpnEvent>()
                while (_stmt.step()) {
                    _result.add(
                        OpenVpnEvent(
                            _stmt.getLong(_cErrorCode).toInt(),
                            _stmt.getLong(_cTime),
                            _stmt.getText(_cOutputType),
                            _stmt.getText(_cMessage),
                        ),
                    )
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun deleteOlderThan(time: Long): Int {
        val _sql = "DELETE FROM OpenVpnEvent WHERE time < ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.bindLong(1, time)
                _stmt.step()
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }
}
