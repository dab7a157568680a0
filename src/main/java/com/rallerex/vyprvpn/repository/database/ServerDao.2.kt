package com.rallerex.vyprvpn.repository.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.rallerex.vyprvpn.repository.databasemodel.Server
import kotlinx.coroutines.flow.Flow

@Dao
interface ServerDao {

    @Query("select * from server")
    suspend fun loadServers(): List<Server>

    @Query("select * from server")
    fun getServersFlow(): Flow<List<Server>>

    @Query("select * from server")
    suspend fun getServers(): List<Server>

    @Query("select * from server where hostname = :hostname")
    suspend fun getServerByHostname(hostname: String): Server?

    @Query("select hostname from server")
    suspend fun getHostnames(): List<String>

    @Query("update server set port = :port where hostname = :hostname")
    suspend fun updateServerPort(hostname: String, port: Int)

    @Query("update server set enabled = :enabled where hostname = :hostname")
    suspend fun updateServerEnabled(hostname: String, enabled: Boolean)

    @Query("delete from server")
    suspend fun deleteAllServers()

    @Insert
    suspend fun insertServers(serverList: List<Server>)

    /**
     * Replaces all stored servers with [serverList], keeping the locally stored
     * enabled flag and load of servers that were already known by hostname.
     */
    @Transaction
    suspend fun replaceServers(serverList: List<Server>) {
        // Read before the delete below, or every kept enabled flag and load would be lost. If
        // stored hostnames repeat, associateBy keeps the last row.
        val knownServers = loadServers().associateBy { it.hostname }
        // Servers with no stored match keep the values they arrived with.
        val resultList = serverList.map { server ->
            knownServers[server.hostname]?.let { match ->
                server.copy(
                    enabled = match.enabled,
                    load = match.load
                )
            } ?: server
        }
        // Delete and insert share one transaction, so a failing insert rolls back the delete and
        // no reader sees an empty table.
        deleteAllServers()
        insertServers(resultList)
    }
}
