/*
 * Three checks on the Room database. A hand-built version 1 file must migrate when opened through
 * VyprDatabase.getInstance. Replacing the server list must keep favourites only for hostnames
 * still present. Each of the three event tables must delete only rows older than a cutoff. The
 * migration test writes vypr-database.db on disk, which getInstance is expected to open, so the
 * @Before hook clears the cached instance first; the other two tests build their own in-memory
 * databases.
 */
package com.rallerex.vyprvpn.repository.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.events.ConnectionEvent
import app.events.OpenVpnEvent
import app.events.WireGuardVpnEvent
import com.rallerex.vyprvpn.repository.databasemodel.Server
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VyprDatabaseTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    // VyprDatabase keeps one instance per process; a test that ran the app before leaves its own.
    @org.junit.Before
    fun freshDatabase() {
        // isAccessible lifts the private access check, and null is the receiver because the field
        // is static.
        VyprDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Every field is fixed except hostname and favourite, the two values the replacement test
     * compares; favourite is the twelfth argument.
     */
    private fun server(hostname: String, favorite: Boolean) = Server(
        hostname, 1, "name", "region", "us", "vpn", "1.1.1.1", "2.2.2.2", "3.3.3.3", "4.4.4.4",
        "base", favorite, -1, 1, null, true, true, true, true, true, null, null, null, null, null
    )

    /** J38: a version 1 file goes through migrations 1->9 and Room accepts the result. */
    @Test
    fun version1DatabaseMigratesToVersion9() = runBlocking {
        // The databases directory may not exist yet in a fresh Robolectric sandbox, so it is
        // created before SQLite opens the file.
        val file = app.getDatabasePath("vypr-database.db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // These statements rebuild the version 1 layout the migrations start from. Room checks
            // the migrated schema against its entities, so a mismatch in this layout or in any
            // migration fails when the database is opened.
            execSQL("CREATE TABLE `Server` (`hostname` TEXT NOT NULL, `rank` INTEGER NOT NULL, `name` TEXT NOT NULL, `region` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `serverType` TEXT NOT NULL, `ip` TEXT NOT NULL, `ipChameleon` TEXT NOT NULL, `ipOpenVpn256` TEXT NOT NULL, `ipOpenVpn160` TEXT NOT NULL, `basename` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `pingLatency` INTEGER NOT NULL, PRIMARY KEY(`hostname`))")
            execSQL("CREATE TABLE `WifiNetwork` (`ssid` TEXT NOT NULL, PRIMARY KEY(`ssid`))")
            execSQL("CREATE TABLE `PerApp` (`packageName` TEXT NOT NULL, `appName` TEXT NOT NULL, `vpnSetting` INTEGER NOT NULL, PRIMARY KEY(`packageName`))")
            execSQL("CREATE TABLE `ConnectionEvent` (`time` INTEGER NOT NULL, `name` TEXT NOT NULL, `server` TEXT, `protocol` TEXT, `vyprIp` TEXT, `userIp` TEXT, `user` TEXT, `cause` TEXT, `state` TEXT, `fireWall` TEXT, `dns` TEXT, `duration` INTEGER, `backoff` TEXT, `attempt` TEXT, `reason` TEXT, `message` TEXT, `port` TEXT, PRIMARY KEY(`time`))")
            execSQL("CREATE TABLE `OpenVpnEvent` (`time` INTEGER NOT NULL, `outputType` TEXT NOT NULL, `message` TEXT NOT NULL, `errorCode` INTEGER NOT NULL, PRIMARY KEY(`time`))")
            execSQL("CREATE TABLE `TumblerHost` (`host` TEXT NOT NULL, PRIMARY KEY(`host`))")
            // favorite is stored as the integer 1 here and must read back as true after every
            // migration has run.
            execSQL("INSERT INTO Server VALUES ('us1.vpn', 3, 'US', 'Americas', 'us', 'vpn', '1', '2', '3', '4', 'us', 1, 40)")
            // version sets SQLite's user_version, which Room reads to choose migrations starting
            // from 1. close releases the file before Room opens it.
            version = 1
            close()
        }

        // The migrations have run by the time this first read returns; a file Room cannot migrate
        // or validate makes this read throw.
        val servers = VyprDatabase.getInstance(app).serverDao().getServers()

        assertEquals(1, servers.size)
        // Columns added by the migrations carry their defaults.
        assertEquals(true, servers[0].favorite)
        assertEquals(1, servers[0].chameleonVersion)
        assertEquals(true, servers[0].hasChameleon3)
        assertEquals(null, servers[0].wireGuardUrl)
    }

    /** A new server list replaces the old one and keeps the favourites of servers still listed. */
    @Test
    fun replacedServerListKeepsFavourites() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(app, VyprDatabase::class.java).build()
        val dao = db.serverDao()
        dao.insertServers(listOf(server("a", true), server("b", true)))

        // Worked case: a appears in both lists and is expected to keep favourite true even though
        // its new row says false. b is absent from the new list and must disappear. c is new and
        // keeps its own false.
        dao.replaceServers(listOf(server("a", false), server("c", false)))

        // associate maps hostname to favourite, so comparing the whole map also proves b was
        // removed.
        val stored = dao.getServers().associate { it.hostname to it.favorite }
        assertEquals(mapOf("a" to true, "c" to false), stored)
        db.close()
    }

    /** J36: the three event logs drop rows older than the cutoff LogsCleanupWorker passes. */
    @Test
    fun eventLogsDeleteOnlyOlderThanCutoff() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(app, VyprDatabase::class.java).build()
        val now = System.currentTimeMillis()
        // Eight days back falls before the seven-day cutoff and one day back falls after it, so
        // each table should lose exactly its old row.
        val old = now - TimeUnit.DAYS.toMillis(8)
        val recent = now - TimeUnit.DAYS.toMillis(1)
        for (time in listOf(old, recent)) {
            db.connectionEventDao().insert(
                ConnectionEvent(time, "connect", "us1", "wg", null, null, null, null, null, null, null, 5L, null, null, null, null, null)
            )
            db.openVpnEventDao().insert(OpenVpnEvent(0, time, "out", "line"))
            db.wireGuardVpnEventDao().insert(WireGuardVpnEvent(time, "us1", "up", null))
        }
        val cutoff = now - TimeUnit.DAYS.toMillis(7)

        // Only the connection DAO's return value, the number of rows deleted, is checked. The
        // other two deletes are verified by reading their tables back.
        assertEquals(1, db.connectionEventDao().deleteOlderThan(cutoff))
        db.openVpnEventDao().deleteOlderThan(cutoff)
        db.wireGuardVpnEventDao().deleteOlderThan(cutoff)

        assertEquals(listOf(recent), db.connectionEventDao().getAll().map { it.time })
        assertEquals(listOf(recent), db.openVpnEventDao().getAll().map { it.time })
        assertEquals(listOf(recent), db.wireGuardVpnEventDao().getAll().map { it.time })
        // The kept row still carries the duration it was inserted with, so the delete touched no
        // other columns.
        assertEquals(5L, db.connectionEventDao().getAll()[0].duration)
        db.close()
    }
}
