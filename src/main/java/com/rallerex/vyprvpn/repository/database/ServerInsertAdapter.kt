package com.rallerex.vyprvpn.repository.database

import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.google.crypto.tink.shaded.protobuf.g_2

class ServerInsertAdapter : g_2<Server>() {
    /**
     * 25 columns and 25 placeholders; the column order fixes the 1-based indices bound in a(), so
     * adding a column means changing both. OR REPLACE matches insertServers' conflict strategy.
     */
    override fun b(): String =
        "INSERT OR REPLACE INTO `Server` (`hostname`,`rank`,`name`,`region`,`countryCode`,`serverType`,`ip`,`ipChameleon`,`ipOpenVpn256`,`ipOpenVpn160`,`basename`,`favorite`,`pingLatency`,`chameleonVersion`,`ports`,`hasOpenVpn`,`hasWireGuard`,`hasChameleon`,`hasChameleon2`,`hasChameleon3`,`serverId`,`hub`,`status`,`spokeId`,`wireGuardUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun a(
        statement: i3.c_2,
        entity: Server,
    ) {
        statement.X(1, entity.hostname)
        statement.l(2, entity.rank)
        statement.X(3, entity.name)
        statement.X(4, entity.region)
        statement.X(5, entity.countryCode)
        statement.X(6, entity.serverType)
        statement.X(7, entity.ip)
        statement.X(8, entity.ipChameleon)
        statement.X(9, entity.ipOpenVpn256)
        statement.X(10, entity.ipOpenVpn160)
        statement.X(11, entity.basename)
        // Booleans are stored as integers: favorite true binds 1, false binds 0. The has* flags
        // below follow the same rule.
        val _tmp: Int = if (entity.favorite) 1 else 0
        statement.l(12, _tmp.toLong())
        // pingLatency and chameleonVersion are widened to Long.
        statement.l(13, entity.pingLatency.toLong())
        statement.l(14, entity.chameleonVersion.toLong())
        // ports, serverId, hub, status, spokeId and wireGuardUrl are the only nullable columns
        // here; each has its own null branch, and every other value is bound directly.
        val _tmpPorts: String? = entity.ports
        if (_tmpPorts == null) {
            statement.o(15)
        } else {
            statement.X(15, _tmpPorts)
        }
        val _tmp_1: Int = if (entity.hasOpenVpn) 1 else 0
        statement.l(16, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.hasWireGuard) 1 else 0
        statement.l(17, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.hasChameleon) 1 else 0
        statement.l(18, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.hasChameleon2) 1 else 0
        statement.l(19, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.hasChameleon3) 1 else 0
        statement.l(20, _tmp_5.toLong())
        val _tmpServerId: String? = entity.serverId
        if (_tmpServerId == null) {
            statement.o(21)
        } else {
            statement.X(21, _tmpServerId)
        }
        val _tmpHub: String? = entity.hub
        if (_tmpHub == null) {
            statement.o(22)
        } else {
            statement.X(22, _tmpHub)
        }
        val _tmpStatus: String? = entity.status
        if (_tmpStatus == null) {
            statement.o(23)
        } else {
            statement.X(23, _tmpStatus)
        }
        val _tmpSpokeId: String? = entity.spokeId
        if (_tmpSpokeId == null) {
            statement.o(24)
        } else {
            statement.X(24, _tmpSpokeId)
        }
        val _tmpWireGuardUrl: String? = entity.wireGuardUrl
        if (_tmpWireGuardUrl == null) {
            statement.o(25)
        } else {
            statement.X(25, _tmpWireGuardUrl)
        }
    }
}
