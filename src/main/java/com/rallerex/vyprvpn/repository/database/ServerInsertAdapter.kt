/*
 * Turns a Server into one row of the Server table: createQuery supplies the INSERT OR REPLACE
 * statement and bind fills its 25 placeholders from one entity, which EntityInsertAdapter's insert
 * does for each Server passed to ServerDao_Impl.insertServers.
 */
package com.rallerex.vyprvpn.repository.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.rallerex.vyprvpn.repository.databasemodel.Server

/**
 * Holds no fields, so a single instance can serve every insert.
 */
class ServerInsertAdapter : EntityInsertAdapter<Server>() {
    /**
     * 25 columns and 25 placeholders; the column order fixes the 1-based indices bound in bind(),
     * so adding a column means changing both. OR REPLACE matches insertServers' conflict strategy.
     */
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `Server` (`hostname`,`rank`,`name`,`region`,`countryCode`,`serverType`,`ip`,`ipChameleon`,`ipOpenVpn256`,`ipOpenVpn160`,`basename`,`favorite`,`pingLatency`,`chameleonVersion`,`ports`,`hasOpenVpn`,`hasWireGuard`,`hasChameleon`,`hasChameleon2`,`hasChameleon3`,`serverId`,`hub`,`status`,`spokeId`,`wireGuardUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Every index from 1 to 25 is bound for each entity, using the types readServers expects back:
     * text for strings, Long for numbers and flags.
     */
    override fun bind(
        statement: SQLiteStatement,
        entity: Server,
    ) {
        // Non-null Kotlin strings are bound with bindText directly; only the nullable fields below
        // need a null check.
        statement.bindText(1, entity.hostname)
        statement.bindLong(2, entity.rank.toLong())
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.region)
        statement.bindText(5, entity.countryCode)
        statement.bindText(6, entity.serverType)
        statement.bindText(7, entity.ip)
        statement.bindText(8, entity.ipChameleon)
        statement.bindText(9, entity.ipOpenVpn256)
        statement.bindText(10, entity.ipOpenVpn160)
        statement.bindText(11, entity.basename)
        // favorite and the five has* flags become 1 or 0, which readServers turns back into true
        // or false with != 0.
        val _tmp: Int = if (entity.favorite) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        // Int fields widen to Long for bindLong, and readServers narrows them back with toInt().
        statement.bindLong(13, entity.pingLatency.toLong())
        statement.bindLong(14, entity.chameleonVersion.toLong())
        val _tmpPorts: String? = entity.ports
        // A null ports value is stored as SQL NULL, which readServers detects with isNull and maps
        // back to null; the same pattern covers indices 21 to 25.
        if (_tmpPorts == null) {
            statement.bindNull(15)
        } else {
            statement.bindText(15, _tmpPorts)
        }
        val _tmp_1: Int = if (entity.hasOpenVpn) 1 else 0
        statement.bindLong(16, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.hasWireGuard) 1 else 0
        statement.bindLong(17, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.hasChameleon) 1 else 0
        statement.bindLong(18, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.hasChameleon2) 1 else 0
        statement.bindLong(19, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.hasChameleon3) 1 else 0
        statement.bindLong(20, _tmp_5.toLong())
        val _tmpServerId: String? = entity.serverId
        if (_tmpServerId == null) {
            statement.bindNull(21)
        } else {
            statement.bindText(21, _tmpServerId)
        }
        val _tmpHub: String? = entity.hub
        if (_tmpHub == null) {
            statement.bindNull(22)
        } else {
            statement.bindText(22, _tmpHub)
        }
        val _tmpStatus: String? = entity.status
        if (_tmpStatus == null) {
            statement.bindNull(23)
        } else {
            statement.bindText(23, _tmpStatus)
        }
        val _tmpSpokeId: String? = entity.spokeId
        if (_tmpSpokeId == null) {
            statement.bindNull(24)
        } else {
            statement.bindText(24, _tmpSpokeId)
        }
        val _tmpWireGuardUrl: String? = entity.wireGuardUrl
        if (_tmpWireGuardUrl == null) {
            statement.bindNull(25)
        } else {
            statement.bindText(25, _tmpWireGuardUrl)
        }
    }
}
