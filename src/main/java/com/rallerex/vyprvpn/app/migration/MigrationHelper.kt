/*
 * Copies data from two legacy SQLite databases into the newer repositories: servers, with favorite
 * flags joined from a separate table, and per-app settings from one database, and Wi-Fi SSIDs from
 * the other. The two database handles are opened when the helper is constructed and are shared by
 * the three private migration steps. migrate() is the only entry point. It runs the steps in order
 * on the supplied scope, then closes and deletes both legacy databases. If any step throws, the
 * exception is logged, the open handles are closed and the legacy files are kept.
 */
package com.rallerex.vyprvpn.app.migration

import android.app.Application
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import storage.WifiNetworksRepository
import app.events.PerApp as PerAppSettingEntry
import app.events.WifiNetwork as WifiNetworkEntry
import legacydatabase.VpnDatabaseHelper
import com.rallerex.vyprvpn.app.common.logging.Logger

class MigrationHelper(
    private val application: Application,
    private val serversRepository: ServersRepository,
    private val perAppRepository: PerAppRepository,
    private val wifiNetworksRepository: WifiNetworksRepository,
    private val scope: CoroutineScope
) {
    /**
     * Both handles are opened as soon as the helper is constructed, so the databases are read from
     * construction onward and only migrate() closes them.
     */
    private val vpnDatabase = VpnDatabaseHelper(application, "newVpnDB", null, 15).readableDatabase
    private val moneyloggerDatabase = VpnDatabaseHelper(application, "moneyloggerdb", null, 15).readableDatabase

    private suspend fun migratePerAppSettings() {
        val cursor = vpnDatabase.query("PerAppSettingsTable", arrayOf("*"), null, null, null, null, null)
        // On an empty table isAfterLast is already true, so the loop is skipped and an empty list
        // is inserted.
        cursor.moveToFirst()

        val perAppSettingsEntries: MutableList<PerAppSettingEntry> = ArrayList()
        while (!cursor.isAfterLast) {
            val connectionState = cursor.getInt(cursor.getColumnIndexOrThrow("connectionState"))
            val appName = cursor.getString(cursor.getColumnIndexOrThrow("appName"))
            Logger.debug("Connection state of $appName is $connectionState")
            val packageName = cursor.getString(cursor.getColumnIndexOrThrow("packageName"))
            // Legacy integer state mapping, for example 1 becomes AUTO_CONNECT, 2 becomes
            // BYPASS_VPN, and any other value such as 0 falls back to VPN_PREFERRED.
            val perAppSetting = when (connectionState) {
                1 -> PerAppSetting.AUTO_CONNECT
                2 -> PerAppSetting.BYPASS_VPN
                else -> PerAppSetting.VPN_PREFERRED
            }
            perAppSettingsEntries.add(PerAppSettingEntry(packageName, appName, perAppSetting))
            cursor.moveToNext()
        }
        // All rows are collected first and then written in a single batch insert.
        perAppRepository.perAppDao.insertAll(perAppSettingsEntries)
        cursor.close()
    }

    private suspend fun migrateServers() {
        val cursor = vpnDatabase.query("ServerTable", arrayOf("*"), null, null, null, null, null)
        cursor.moveToFirst()

        val favoritesCursor = vpnDatabase.query("FavoritesTable", arrayOf("*"), null, null, null, null, null)
        favoritesCursor.moveToFirst()

        val servers: MutableList<Server> = ArrayList()

        // migrate old favorites
        val favoritesList = mutableListOf<String>()
        while (!favoritesCursor.isAfterLast) {
            // Only the first column is read and treated as a host name, matching the HostName
            // lookup below.
            val serverName = favoritesCursor.getString(0)
            favoritesList.add(serverName)
            favoritesCursor.moveToNext()
        }

        // migrate old servers
        while (!cursor.isAfterLast) {
            val hostName = cursor.getString(cursor.getColumnIndexOrThrow("HostName"))
            val rank = cursor.getInt(cursor.getColumnIndexOrThrow("Rank"))
            val name = cursor.getString(cursor.getColumnIndexOrThrow("Name"))
            val region = cursor.getString(cursor.getColumnIndexOrThrow("Region"))
            val countryCode = cursor.getString(cursor.getColumnIndexOrThrow("CountryCode"))
            val type = cursor.getString(cursor.getColumnIndexOrThrow("Type"))
            val ipAddress = cursor.getString(cursor.getColumnIndexOrThrow("IpAddress"))
            val baseName = cursor.getString(cursor.getColumnIndexOrThrow("BaseName"))
            val chameleonIp = cursor.getString(cursor.getColumnIndexOrThrow("ChameleonIp"))
            val tcp256 = cursor.getString(cursor.getColumnIndexOrThrow("OpenVpn256Ip"))
            // A server is a favorite only if its exact host name string appears among the
            // favorites collected above.
            val isFavorite = favoritesList.contains(hostName)

            servers.add(
                Server(
                    hostname = hostName,
                    rank = rank,
                    name = name,
                    region = region,
                    countryCode = countryCode,
                    serverType = type,
                    ip = ipAddress,
                    ipChameleon = chameleonIp,
                    ipOpenVpn256 = tcp256,
                    ipOpenVpn160 = "",
                    basename = baseName,
                    favorite = isFavorite,
                    -1,
                    1,
                    null,
                    true,
                    true,
                    true,
                    true,
                    true,
                    null,
                    null, null, null, null
                )
            )
            cursor.moveToNext()
        }
        cursor.close()
        favoritesCursor.close()
        // Servers are inserted only after both cursors are closed, in one batch.
        serversRepository.insertServers(servers)
    }

    private suspend fun migrateWifiNetworks() {
        val cursor = moneyloggerDatabase.query("wifinetworks", arrayOf("*"), null, null, null, null, null)
        cursor.moveToFirst()

        val wifiNetworkEntries: MutableList<WifiNetworkEntry> = ArrayList()
        while (!cursor.isAfterLast) {
            val ssid = cursor.getString(cursor.getColumnIndexOrThrow("ssid"))
            wifiNetworkEntries.add(WifiNetworkEntry(ssid))
            cursor.moveToNext()
        }
        wifiNetworksRepository.insertAll(wifiNetworkEntries)
        cursor.close()
    }

    fun migrate() {
        scope.launch {
            try {
                // Waits one second inside the coroutine before the first read, so migrate() itself
                // returns immediately.
                delay(1000)
                migrateServers()
                migrateWifiNetworks()
                migratePerAppSettings()
                vpnDatabase.close()
                moneyloggerDatabase.close()
                // Deletion happens only after all three steps and both closes succeed, so a
                // failure keeps the legacy files on disk. Rows already inserted by earlier steps
                // stay in the new repositories.
                application.deleteDatabase("newVpnDB")
                application.deleteDatabase("moneyloggerdb")
            } catch (ex: Exception) {
                Logger.debug("Failed to migrate old database to room")
                // The isOpen checks are needed because the failure may come after a handle was
                // already closed, for example if a deleteDatabase call throws.
                if (vpnDatabase.isOpen) vpnDatabase.close()
                if (moneyloggerDatabase.isOpen) moneyloggerDatabase.close()
            }
        }
    }
}
