package app.wireguard

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.events.ConnectionEvent

class ConnectionEventDaoImpl(val __db: RoomDatabase) : ConnectionEventDao {
    @JvmField
    val insertionAdapter: EntityInsertAdapter<ConnectionEvent> =
        object : EntityInsertAdapter<ConnectionEvent>() {
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `ConnectionEvent` (`time`,`name`,`server`,`protocol`,`vyprIp`,`userIp`,`user`,`cause`,`state`,`fireWall`,`dns`,`duration`,`backoff`,`attempt`,`reason`,`message`,`port`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            override fun bind(statement: SQLiteStatement, entity: ConnectionEvent) {
                statement.bindLong(1, entity.time)
                statement.bindText(2, entity.name)
                bindNullableText(statement, 3, entity.server)
                bindNullableText(statement, 4, entity.protocol)
                bindNullableText(statement, 5, entity.vyprIp)
                bindNullableText(statement, 6, entity.userIp)
                bindNullableText(statement, 7, entity.user)
                bindNullableText(statement, 8, entity.cause)
                bindNullableText(statement, 9, entity.state)
                bindNullableText(statement, 10, entity.fireWall)
                bindNullableText(statement, 11, entity.dns)
                val _tmpDuration: Long? = entity.duration
                if (_tmpDuration == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindLong(12, _tmpDuration)
                }
                bindNullableText(statement, 13, entity.backoff)
                bindNullableText(statement, 14, entity.attempt)
                bindNullableText(statement, 15, entity.reason)
                bindNullableText(statement, 16, entity.message)
                bindNullableText(statement, 17, entity.port)
            }

            private fun bindNullableText(statement: SQLiteStatement, index: Int, value: String?) {
                if (value == null) {
                    statement.bindNull(index)
                } else {
                    statement.bindText(index, value)
                }
            }
        }

    override suspend fun insert(event: ConnectionEvent) {
        performSuspending(__db, false, true) { _connection ->
            insertionAdapter.insert(_connection, event)
        }
    }

    override suspend fun getAll(): List<ConnectionEvent> {
        // Events are returned oldest first by time; LIMIT caps the list at 10000 rows.
        val _sql = "SELECT * FROM ConnectionEvent ORDER BY time LIMIT 10000"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _cTime = getColumnIndexOrThrow(_stmt, "time")
                val _cName = getColumnIndexOrThrow(_stmt, "name")
                val _cServer = getColumnIndexOrThrow(_stmt, "server")
                val _cProtocol = getColumnIndexOrThrow(_stmt, "protocol")
                val _cVyprIp = getColumnIndexOrThrow(_stmt, "vyprIp")
                val _cUserIp = getColumnIndexOrThrow(_stmt, "userIp")
                val _cUser = getColumnIndexOrThrow(_stmt, "user")
                val _cCause = getColumnIndexOrThrow(_stmt, "cause")
                val _cState = getColumnIndexOrThrow(_stmt, "state")
                val _cFireWall = getColumnIndexOrThrow(_stmt, "fireWall")
                val _cDns = getColumnIndexOrThrow(_stmt, "dns")
                val _cDuration = getColumnIndexOrThrow(_stmt, "duration")
                val _cBackoff = getColumnIndexOrThrow(_stmt, "backoff")
                val _cAttempt = getColumnIndexOrThrow(_stmt, "attempt")
                val _cReason = getColumnIndexOrThrow(_stmt, "reason")
                val _cMessage = getColumnIndexOrThrow(_stmt, "message")
                val _cPort = getColumnIndexOrThrow(_stmt, "port")
                val _result = mutableListOf<ConnectionEvent>()
                while (_stmt.step()) {
                    _result.add(
                        ConnectionEvent(
                            _stmt.getLong(_cTime),
                            _stmt.getText(_cName),
                            if (_stmt.isNull(_cServer)) null else _stmt.getText(_cServer),
                            if (_stmt.isNull(_cProtocol)) null else _stmt.getText(_cProtocol),
                            if (_stmt.isNull(_cVyprIp)) null else _stmt.getText(_cVyprIp),
                            if (_stmt.isNull(_cUserIp)) null else _stmt.getText(_cUserIp),
                            if (_stmt.isNull(_cUser)) null else _stmt.getText(_cUser),
                            if (_stmt.isNull(_cCause)) null else _stmt.getText(_cCause),
                            if (_stmt.isNull(_cState)) null else _stmt.getText(_cState),
                            if (_stmt.isNull(_cFireWall)) null else _stmt.getText(_cFireWall),
                            if (_stmt.isNull(_cDns)) null else _stmt.getText(_cDns),
                            if (_stmt.isNull(_cDuration)) null else _stmt.getLong(_cDuration),
                            if (_stmt.isNull(_cBackoff)) null else _stmt.getText(_cBackoff),
                            if (_stmt.isNull(_cAttempt)) null else _stmt.getText(_cAttempt),
                            if (_stmt.isNull(_cReason)) null else _stmt.getText(_cReason),
                            if (_stmt.isNull(_cMessage)) null else _stmt.getText(_cMessage),
                            if (_stmt.isNull(_cPort)) null else _stmt.getText(_cPort),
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
        val _sql = "DELETE FROM ConnectionEvent WHERE time < ?"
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
