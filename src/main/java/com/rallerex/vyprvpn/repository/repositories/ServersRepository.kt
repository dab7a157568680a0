package com.rallerex.vyprvpn.repository.repositories

import android.app.Application
import com.rallerex.vyprvpn.repository.database.ServerDao
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.google.gson.Gson
import ge.a_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import wireguard.WireGuardConnection

class ServersRepository(
    application: Application,
    private val vyprPreferences: VyprPreferences,
    private val networkRepository: NetworkRepository
) {
    private val database: ServerDao by lazy {
        createDatabase(application).serverDao
    }
    private val gson: Gson by lazy {
        createGson()
    }

    suspend fun insertServers(servers: List<Any>): Unit = withContext(Dispatchers.IO) {
        // Deleting first leaves the table holding only the new list, and an empty list leaves it
        // empty.
        database.deleteAll()
        database.insertAll(servers)
    }

    suspend fun getCurrentServer() = run {
        val hostname = vyprPreferences.getCurrentServerHost()
        database.getServerByHostname(hostname)
    }

    suspend fun savePreferenceValue(key: String) {
        vyprPreferences.setDataStoreValue(VyprPreferences.KEY_CurrentVpnServer, key)
    }

    suspend fun getWireGuardConnection(): WireGuardConnection? {
        val wgString: String? = vyprPreferences.getDataStoreValue(VyprPreferences.KEY_WireguardConnection)
        // A null or empty stored value returns null without parsing, and JSON that fails to parse
        // also returns null.
        if (wgString?.isNotEmpty() == true) {
            try {
                val wgConnection = gson.fromJson(wgString, WireGuardConnection::class.java)
                return wgConnection
            } catch (ex: Exception) {
                a_2.a.e(ex)
            }
        }

        return null
    }

    suspend fun clearCurrentServer() {
        vyprPreferences.remove(VyprPreferences.KEY_WireguardConnection)
    }

    suspend fun updateWireGuardLastUsage(lastUsage: Long) {
        // Nothing is written when no connection is stored or the stored one fails to parse.
        val wireGuardConnection = getWireGuardConnection() ?: return
        wireGuardConnection.lastUsage = lastUsage
        saveWireGuardConnection(wireGuardConnection)
    }

    suspend fun saveWireGuardConnection(wireGuardConnection: WireGuardConnection) {
        var json = gson.toJson(wireGuardConnection)
        // An empty string is stored when Gson returns null, and getWireGuardConnection reads that
        // back as null.
        if (json == null) {
            json = ""
        }
        vyprPreferences.setDataStoreValue(VyprPreferences.KEY_WireguardConnection, json)
    }
}
