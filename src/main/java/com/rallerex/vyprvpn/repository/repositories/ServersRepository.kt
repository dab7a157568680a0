/*
 * Keeps the server list in the database and the current server and WireGuard connection in
 * preferences. getCurrentServer reads the saved hostname and looks it up in the database. The
 * WireGuard connection is kept as a Gson JSON string, and reads, updates and clears all go through
 * that one preference key.
 */
package com.rallerex.vyprvpn.repository.repositories

import android.app.Application
import com.rallerex.vyprvpn.repository.database.ServerDao
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.google.gson.Gson
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import wireguard.WireGuardConnection

class ServersRepository(
    application: Application,
    private val vyprPreferences: VyprPreferences,
    val networkRepository: NetworkRepository
) {
    /**
     * Built on first access, so the database instance is fetched only when a server method first
     * needs it.
     */
    val database: ServerDao by lazy {
        VyprDatabase.getInstance(application).serverDao()
    }
    private val gson: Gson by lazy {
        Gson()
    }

    /**
     * Deletes before inserting, so the table holds exactly the given list afterwards; an empty
     * list leaves it empty.
     */
    suspend fun insertServers(servers: List<Server>): Unit = withContext(Dispatchers.IO) {
        database.deleteAllServers()
        database.insertServers(servers)
    }

    suspend fun getCurrentServer() = run {
        val hostname = vyprPreferences.getCurrentServerHost()
        database.getServerByHostname(hostname)
    }

    suspend fun savePreferenceValue(key: String) {
        vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.CurrentVpnServer, key)
    }

    /**
     * Returns null when no string is stored, when it is empty, or when Gson throws while parsing;
     * the exception is only logged.
     */
    suspend fun getWireGuardConnection(): WireGuardConnection? {
        val wgString: String? = vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.WireguardConnection)
        if (wgString?.isNotEmpty() == true) {
            try {
                val wgConnection = gson.fromJson(wgString, WireGuardConnection::class.java)
                return wgConnection
            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }

        return null
    }

    suspend fun clearCurrentServer() {
        vyprPreferences.remove(VyprPreferences.PreferenceKey.WireguardConnection)
    }

    suspend fun updateWireGuardLastUsage(lastUsage: Long) {
        // With no stored connection there is nothing to update, so nothing is written.
        val wireGuardConnection = getWireGuardConnection() ?: return
        wireGuardConnection.lastUsage = lastUsage
        saveWireGuardConnection(wireGuardConnection)
    }

    suspend fun saveWireGuardConnection(wireGuardConnection: WireGuardConnection) {
        var json = gson.toJson(wireGuardConnection)
        // An empty string stored here reads back as null in getWireGuardConnection.
        if (json == null) {
            json = ""
        }
        vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.WireguardConnection, json)
    }
}
