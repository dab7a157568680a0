/*
 * Carries out every ServerDao query through Room's connection API: each method prepares one SQL
 * statement on the connection handed to it by performSuspending or createFlow, binds the ?
 * placeholders by 1-based index, steps it and closes it in a finally block. All SELECT * reads
 * share readServers for row mapping, and inserts go through the shared ServerInsertAdapter. Reads
 * run read-only outside a transaction, each write runs as its own writable transaction, and
 * replaceServers wraps its whole read, delete and insert sequence in one transaction.
 */
package com.rallerex.vyprvpn.repository.database

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.rallerex.vyprvpn.repository.databasemodel.Server
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
class ServerDao_Impl(
    val __db: RoomDatabase,
) : ServerDao {
    /**
     * One adapter serves every insertServers call; it supplies the insert SQL and binds each
     * entity.
     */
    val __insertAdapterOfServer =
        ServerInsertAdapter()

    override suspend fun loadServers(): List<Server> {
        val _sql = "SELECT * FROM `Server`"
        // The flags are read-only true and in-transaction false; the statement is closed in
        // finally even when mapping throws, for example on a missing column.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                readServers(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun getServers(): List<Server> {
        val _sql = "SELECT * FROM `Server`"
        // Same query and mapping as loadServers, so both return identical lists.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                readServers(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun getServerByHostname(hostname: String): Server? {
        val _sql = "SELECT * FROM Server WHERE hostname = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                // The query has a single placeholder, so hostname binds at index 1.
                _stmt.bindText(_argIndex, hostname)
                // No matching row gives null; if several rows share the hostname, the first one
                // stepped is returned.
                readServers(_stmt).firstOrNull()
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun replaceServers(serverList: List<Server>) {
        // super.replaceServers runs ServerDao's default body, whose calls to getServers,
        // deleteAllServers and insertServers land on this class's overrides and join this one
        // transaction, so the read, delete and insert either all take effect or, if one throws,
        // none does and the old rows stay.
        performInTransactionSuspending(__db) {
            super.replaceServers(serverList)
        }
    }

    override suspend fun insertServers(vpnServerList: List<Server>) {
        // Writable and in a transaction, so the whole list goes in as a unit; the adapter's OR
        // REPLACE lets a row whose key is already present overwrite it.
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfServer.insert(_connection, vpnServerList)
        }
    }

    override fun getServersFlow(): Flow<List<Server>> {
        val _sql = "SELECT * FROM `Server`"
        // Room re-runs this block and emits a new list whenever a write invalidates the Server
        // table named here; false means the query is not wrapped in a transaction.
        return createFlow(__db, false, arrayOf("Server")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                readServers(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun deleteAllServers() {
        val _sql = "DELETE FROM `Server`"
        performSuspending(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // A single step executes the DELETE; its boolean result is not used.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun getHostnames(): List<String>? {
        val _sql = "SELECT hostname FROM `Server`"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _result = mutableListOf<String>()
                // Only hostname is selected, so it sits at column 0; an empty table yields an
                // empty list rather than null.
                while (_stmt.step()) {
                    _result.add(_stmt.getText(0))
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun updateServerPort(
        hostname: String,
        ports: Int,
    ) {
        val _sql = "UPDATE `Server` SET ports =? WHERE hostname =?"
        performSuspending(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // Arguments go ports first, hostname second, the order of the placeholders.
                var _argIndex = 1
                // The Int is widened to Long for bindLong, while readServers reads the ports
                // column back as text or null.
                _stmt.bindLong(_argIndex, ports.toLong())
                _argIndex = 2
                _stmt.bindText(_argIndex, hostname)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun updateServerEnabled(
        hostname: String,
        enabled: Boolean,
    ) {
        val _sql = "UPDATE `Server` SET hasWireGuard =? WHERE hostname =?"
        performSuspending(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                // Booleans are stored as 1 or 0, and readServers turns them back with != 0, so 1
                // reads as true.
                val _tmp = if (enabled) 1 else 0
                _stmt.bindLong(_argIndex, _tmp.toLong())
                _argIndex = 2
                _stmt.bindText(_argIndex, hostname)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun updateLatency(
        hostname: String,
        latency: Long,
    ) {
        val _sql = "UPDATE `Server` SET pingLatency =? WHERE hostname =?"
        performSuspending(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                // latency is bound as a full Long, while readServers narrows pingLatency with
                // toInt() when it reads rows back.
                _stmt.bindLong(_argIndex, latency)
                _argIndex = 2
                _stmt.bindText(_argIndex, hostname)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun setFavorite(
        hostname: String,
        favorite: Boolean,
    ) {
        val _sql = "UPDATE `Server` SET favorite =? WHERE hostname =?"
        performSuspending(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                val _tmp = if (favorite) 1 else 0
                _stmt.bindLong(_argIndex, _tmp.toLong())
                _argIndex = 2
                _stmt.bindText(_argIndex, hostname)
                // An UPDATE whose hostname matches no row changes nothing and raises no error.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /** Maps every row of a `SELECT *` on Server, as each query method above does. */
    private fun readServers(_stmt: SQLiteStatement): List<Server> {
        // Indexes are resolved by column name once per query, before any row is read, so the
        // table's column order does not matter and a missing column throws before mapping starts.
        val _columnIndexOfHostname = getColumnIndexOrThrow(_stmt, "hostname")
        val _columnIndexOfRank = getColumnIndexOrThrow(_stmt, "rank")
        val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRegion = getColumnIndexOrThrow(_stmt, "region")
        val _columnIndexOfCountryCode = getColumnIndexOrThrow(_stmt, "countryCode")
        val _columnIndexOfServerType = getColumnIndexOrThrow(_stmt, "serverType")
        val _columnIndexOfIp = getColumnIndexOrThrow(_stmt, "ip")
        val _columnIndexOfIpChameleon = getColumnIndexOrThrow(_stmt, "ipChameleon")
        val _columnIndexOfIpOpenVpn256 = getColumnIndexOrThrow(_stmt, "ipOpenVpn256")
        val _columnIndexOfIpOpenVpn160 = getColumnIndexOrThrow(_stmt, "ipOpenVpn160")
        val _columnIndexOfBasename = getColumnIndexOrThrow(_stmt, "basename")
        val _columnIndexOfFavorite = getColumnIndexOrThrow(_stmt, "favorite")
        val _columnIndexOfPingLatency = getColumnIndexOrThrow(_stmt, "pingLatency")
        val _columnIndexOfChameleonVersion = getColumnIndexOrThrow(_stmt, "chameleonVersion")
        val _columnIndexOfPorts = getColumnIndexOrThrow(_stmt, "ports")
        val _columnIndexOfHasOpenVpn = getColumnIndexOrThrow(_stmt, "hasOpenVpn")
        val _columnIndexOfHasWireGuard = getColumnIndexOrThrow(_stmt, "hasWireGuard")
        val _columnIndexOfHasChameleon = getColumnIndexOrThrow(_stmt, "hasChameleon")
        val _columnIndexOfHasChameleon2 = getColumnIndexOrThrow(_stmt, "hasChameleon2")
        val _columnIndexOfHasChameleon3 = getColumnIndexOrThrow(_stmt, "hasChameleon3")
        val _columnIndexOfServerId = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfHub = getColumnIndexOrThrow(_stmt, "hub")
        val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSpokeId = getColumnIndexOrThrow(_stmt, "spokeId")
        val _columnIndexOfWireGuardUrl = getColumnIndexOrThrow(_stmt, "wireGuardUrl")
        val _result = mutableListOf<Server>()
        // step() returns true for each available row and false once the result set is exhausted.
        while (_stmt.step()) {
            // Arguments follow the Server constructor's parameter order: flag columns become
            // booleans through != 0, rank, pingLatency and chameleonVersion are read as Long and
            // narrowed with toInt(), and only ports, serverId, hub, status, spokeId and
            // wireGuardUrl are checked with isNull and may come back null.
            _result.add(
                Server(
                    _stmt.getText(_columnIndexOfHostname),
                    _stmt.getLong(_columnIndexOfRank).toInt(),
                    _stmt.getText(_columnIndexOfName),
                    _stmt.getText(_columnIndexOfRegion),
                    _stmt.getText(_columnIndexOfCountryCode),
                    _stmt.getText(_columnIndexOfServerType),
                    _stmt.getText(_columnIndexOfIp),
                    _stmt.getText(_columnIndexOfIpChameleon),
                    _stmt.getText(_columnIndexOfIpOpenVpn256),
                    _stmt.getText(_columnIndexOfIpOpenVpn160),
                    _stmt.getText(_columnIndexOfBasename),
                    _stmt.getLong(_columnIndexOfFavorite).toInt() != 0,
                    _stmt.getLong(_columnIndexOfPingLatency).toInt(),
                    _stmt.getLong(_columnIndexOfChameleonVersion).toInt(),
                    if (_stmt.isNull(_columnIndexOfPorts)) null else _stmt.getText(_columnIndexOfPorts),
                    _stmt.getLong(_columnIndexOfHasOpenVpn).toInt() != 0,
                    _stmt.getLong(_columnIndexOfHasWireGuard).toInt() != 0,
                    _stmt.getLong(_columnIndexOfHasChameleon).toInt() != 0,
                    _stmt.getLong(_columnIndexOfHasChameleon2).toInt() != 0,
                    _stmt.getLong(_columnIndexOfHasChameleon3).toInt() != 0,
                    if (_stmt.isNull(_columnIndexOfServerId)) null else _stmt.getText(_columnIndexOfServerId),
                    if (_stmt.isNull(_columnIndexOfHub)) null else _stmt.getText(_columnIndexOfHub),
                    if (_stmt.isNull(_columnIndexOfStatus)) null else _stmt.getText(_columnIndexOfStatus),
                    if (_stmt.isNull(_columnIndexOfSpokeId)) null else _stmt.getText(_columnIndexOfSpokeId),
                    if (_stmt.isNull(_columnIndexOfWireGuardUrl)) null else _stmt.getText(_columnIndexOfWireGuardUrl),
                ),
            )
        }
        // Empty when the query matched no rows.
        return _result
    }
}
