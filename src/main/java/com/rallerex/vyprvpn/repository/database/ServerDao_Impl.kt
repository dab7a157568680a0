package com.rallerex.vyprvpn.repository.database

import androidx.room.RoomDatabase
import androidx.room.util.a_2
import app.constraints.RoomQueryFunction
import app.database.workspec.ExecuteCallable
import app.database.workspec.PerAppFlowCallable
import app.database.workspec.QueryFunction
import app.database.workspec.RoomQueryLambda
import app.ui.server.RowMapper
import app.wireguard.UpdateServerEnabledQuery
import app.wireguard.UpdateServerPortQuery
import com.rallerex.vyprvpn.repository.databasemodel.Server
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
class ServerDao_Impl(
    val __db: RoomDatabase,
) : ServerDao {
    /**
     * insertServers hands this DAO instance to ExecuteCallable.
     */
    val __insertAdapterOfServer =
        ServerInsertAdapter()

    override suspend fun loadServers(): List<Server> = a_2.e(
        __db,
        RowMapper(6),
        true,
        false,
    )

    /**
     * Reads pass (true, false) and writes pass (false, true); a new method should use the pair
     * that matches its kind.
     */
    override suspend fun getServers(): List<Server> = a_2.e(
        __db,
        RoomQueryFunction(15),
        true,
        false,
    )

    override suspend fun getServerByHostname(hostname: String): Server? = a_2.e(
        __db,
        PerAppFlowCallable(hostname, 4),
        true,
        false,
    )

    override suspend fun replaceServers(serverList: List<Server>) {
        a_2.d(__db) {
            // super runs ServerDao's default body, so the read-merge-delete-insert logic exists
            // only in the interface.
            super.replaceServers(serverList)
        }
    }

    override suspend fun insertServers(vpnServerList: List<Server>) {
        a_2.e(
            __db,
            ExecuteCallable(8, this, vpnServerList),
            false,
            true,
        )
    }

    override fun getServersFlow(): Flow<List<Server>> = a3.h_2.l(
        __db,
        arrayOf("Server"),
        RoomQueryLambda(7),
    )

    override suspend fun deleteAllServers() {
        a_2.e(
            __db,
            RoomQueryFunction(14),
            false,
            true,
        )
    }

    override suspend fun getHostnames(): List<String>? = a_2.e(
        __db,
        QueryFunction(2),
        true,
        false,
    )

    override suspend fun updateServerPort(
        hostname: String,
        ports: Int,
    ) {
        // Arguments go ports first, hostname second, the reverse of this method's parameters.
        a_2.e(
            __db,
            UpdateServerPortQuery(ports, hostname),
            false,
            true,
        )
    }

    override suspend fun updateServerEnabled(
        hostname: String,
        enabled: Boolean,
    ) {
        // Arguments go enabled first, hostname second, the reverse of this method's parameters.
        a_2.e(
            __db,
            UpdateServerEnabledQuery(enabled, hostname),
            false,
            true,
        )
    }
}
