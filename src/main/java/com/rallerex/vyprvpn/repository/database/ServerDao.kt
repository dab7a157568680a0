/*
 * Defines the Room queries on the Server table: whole-table reads as lists or a Flow, a bulk
 * insert, a delete of every row, single-column updates keyed by hostname, and replaceServers,
 * which swaps in a new server list while keeping each stored server's favorite flag.
 * ServerDao_Impl runs replaceServers' body inside one transaction.
 */
package com.rallerex.vyprvpn.repository.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.rallerex.vyprvpn.repository.databasemodel.Server
import kotlinx.coroutines.flow.Flow

@Dao
interface ServerDao {

    @Query("SELECT * FROM `Server`")
    suspend fun loadServers(): List<Server>

    @Query("SELECT * FROM `Server`")
    suspend fun getServers(): List<Server>

    @Query("SELECT * FROM Server WHERE hostname = :hostname")
    suspend fun getServerByHostname(hostname: String): Server?

    @Transaction
    suspend fun replaceServers(serverList: List<Server>) {
        // Read before the delete below, since that delete erases the favorite flags being carried
        // over.
        val oldServers = getServers()
        val newServers = ArrayList<Server>()
        for (server in serverList) {
            // keep the favorite flag of servers that were already stored
            val oldServer = oldServers.find { it.hostname == server.hostname }
            if (oldServer != null) {
                // Writes into the caller's Server objects; an incoming server with no stored match
                // keeps its own favorite value.
                server.favorite = oldServer.favorite
            }
            newServers.add(server)
        }
        // Servers absent from serverList are gone afterwards, and an empty list leaves the table
        // empty.
        deleteAllServers()
        insertServers(newServers)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertServers(vpnServerList: List<Server>)

    @Query("SELECT * FROM `Server`")
    fun getServersFlow(): Flow<List<Server>>

    @Query("DELETE FROM `Server`")
    suspend fun deleteAllServers()

    /**
     * Declared nullable, but ServerDao_Impl always returns a list, empty when there are no rows.
     */
    @Query("SELECT hostname FROM `Server`")
    suspend fun getHostnames(): List<String>?

    @Query("UPDATE `Server` SET ports =:ports WHERE hostname =:hostname")
    suspend fun updateServerPort(hostname: String, ports: Int)

    @Query("UPDATE `Server` SET hasWireGuard =:enabled WHERE hostname =:hostname")
    suspend fun updateServerEnabled(hostname: String, enabled: Boolean)

    @Query("UPDATE `Server` SET pingLatency =:latency WHERE hostname =:hostname")
    suspend fun updateLatency(hostname: String, latency: Long)

    @Query("UPDATE `Server` SET favorite =:favorite WHERE hostname =:hostname")
    suspend fun setFavorite(hostname: String, favorite: Boolean)
}
