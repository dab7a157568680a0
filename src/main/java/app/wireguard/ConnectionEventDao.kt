package app.wireguard

import app.events.ConnectionEvent

/**
 * The connection log kept in the ConnectionEvent table.
 */
interface ConnectionEventDao {
    suspend fun insert(event: ConnectionEvent)

    suspend fun getAll(): List<ConnectionEvent>

    suspend fun deleteOlderThan(time: Long): Int
}
