package app.wireguard

import app.events.OpenVpnEvent

/**
 * The OpenVPN output log kept in the OpenVpnEvent table.
 */
interface OpenVpnEventDao {
    suspend fun insert(event: OpenVpnEvent)

    suspend fun getAll(): List<OpenVpnEvent>

    suspend fun deleteOlderThan(time: Long): Int
}
