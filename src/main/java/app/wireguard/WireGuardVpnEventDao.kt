package app.wireguard

import app.events.WireGuardVpnEvent

/**
 * deleteOlderThan yields the number of rows deleted and getAll a list of events.
 */
interface WireGuardVpnEventDao {
    suspend fun deleteOlderThan(time: Long): Int

    suspend fun getAll(): List<WireGuardVpnEvent>

    suspend fun insert(wireGuardVpnEvent: WireGuardVpnEvent)
}
