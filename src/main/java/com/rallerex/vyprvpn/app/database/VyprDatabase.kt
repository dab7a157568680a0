/*
 * Room database holding connection events, OpenVPN events, Wi-Fi networks, servers, hosts and
 * per-app entries at schema version 2. getDatabase lazily builds one shared instance, registers
 * the 1-to-2 migration and attaches a creation callback. When the database file is first created,
 * that callback launches a coroutine that fills Wi-Fi networks and then seeds hosts through the
 * shared instance. seedHosts reads INSTANCE directly, so getDatabase must have run before it is
 * called.
 */
package com.rallerex.vyprvpn.app.database

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import appcore.vpn.client.common.config.hosts.TumblerHostStrings
import app.wireguard.ConnectionEventDao
import app.wireguard.OpenVpnEventDao
import app.wireguard.PerAppDao
import com.rallerex.vyprvpn.repository.database.ServerDao
import dao.TumblerHostDao
import app.wireguard.WifiNetworkDao
import app.events.ConnectionEvent
import com.rallerex.vyprvpn.repository.databasemodel.HostType
import app.events.OpenVpnEvent as OpenVPNEvent
import app.events.PerApp
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.databasemodel.TumblerHost
import app.events.WifiNetwork
import appcore.vpn.client.common.setup.wifi.WifiNetworkInitializer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Database(
        entities = [ConnectionEvent::class, OpenVPNEvent::class, WifiNetwork::class, Server::class, TumblerHost::class, PerApp::class],
        version = 2)
abstract class VyprDatabase : RoomDatabase() {

    abstract fun getConnectionEventDao(): ConnectionEventDao
    abstract fun getOpenVpnEventDao(): OpenVpnEventDao
    abstract fun getWifiNetworkDao(): WifiNetworkDao
    abstract fun getServerDao(): ServerDao
    abstract fun getHostDao(): TumblerHostDao
    abstract fun getPerAppDao(): PerAppDao

    companion object {
        /**
         * Set by getDatabase and read by the creation callback and seedHosts.
         */
        private var INSTANCE: VyprDatabase? = null

        /**
         * Upgrades a version-1 file in place, so existing rows keep their data: each Server row
         * gets chameleonVersion 1 and a null ports value.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE Server ADD COLUMN chameleonVersion INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE Server ADD COLUMN ports TEXT")
            }
        }

        /**
         * Builds only on the first call; later calls return the same cached object.
         */
        fun getDatabase(application: Application): VyprDatabase {

            if (INSTANCE == null) {
                val builder = Room.databaseBuilder(application, VyprDatabase::class.java, "vypr-database.db")
                builder.addMigrations(MIGRATION_1_2)
                builder.addCallback(CreateCallback(application))
                INSTANCE = builder.build()
            }

            return INSTANCE as VyprDatabase
        }

        private class CreateCallback(private val application: Application) : RoomDatabase.Callback() {
            /**
             * Room runs onCreate only when the file is first created, not when it is migrated or
             * reopened. INSTANCE!! depends on getDatabase having stored the instance before this
             * coroutine runs.
             */
            override fun onCreate(db: SupportSQLiteDatabase) {
                GlobalScope.launch {
                    WifiNetworkInitializer.initialize(application, INSTANCE!!.getWifiNetworkDao())
                    seedHosts()
                }
            }
        }

        // Replaces the stored hosts with the built-in API and download hosts.
        fun seedHosts() {
            val hostDao = INSTANCE!!.getHostDao()
            // Clearing first means a repeat call leaves only the built-in list, with no
            // duplicates; for example, 3 API and 2 download strings always end as 5 rows.
            hostDao.deleteAll()
            val hosts = mutableListOf<TumblerHost>()
            for (host in TumblerHostStrings.apiHostStrings) {
                hosts.add(TumblerHost(host = host, type = HostType.API.code))
            }
            for (host in TumblerHostStrings.downloadHostStrings) {
                hosts.add(TumblerHost(host = host, type = HostType.DOWNLOAD.code))
            }
            // All collected hosts go in as one batched insert.
            hostDao.insert(hosts)
        }
    }
}
