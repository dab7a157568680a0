/*
 * Writes rows into a tray.db file laid out as the TrayPreferences table. It then constructs
 * VyprPreferences with a TrayToDataStoreMigration and reads the values back through DataStore keys
 * and typed getters. The cases cover strings, a boolean, an int, a long beyond the int range, a
 * JSON array read as a set, two keys that had no Tray row, and a Tray table left empty. Finally a
 * fresh Tray row is added and DataStoreMigrationRunner is run again; that row must not be copied.
 */
package com.rallerex.vyprvpn.repository.preference

import android.app.Application
import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** J38: the old app's Tray preferences are copied into DataStore once, typed, and then cleared. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrayToDataStoreMigrationTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    private fun putTray(key: String, value: String) {
        val file = app.getDatabasePath("tray.db").apply { parentFile?.mkdirs() }
        // use closes the database after every row, so each call reopens the file, and CREATE TABLE
        // IF NOT EXISTS builds the table only on the first call.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE IF NOT EXISTS TrayPreferences (_id INTEGER PRIMARY KEY AUTOINCREMENT, KEY TEXT NOT NULL," +
                    " VALUE TEXT, MODULE TEXT, CREATED INT DEFAULT 0, UPDATED INT DEFAULT 0, MIGRATED_KEY TEXT, UNIQUE (MODULE, KEY))")
            db.insert("TrayPreferences", null, ContentValues().apply {
                // UNIQUE (MODULE, KEY) rejects a second row for the same key in this module;
                // insert then returns -1 instead of throwing.
                put("MODULE", app.packageName); put("KEY", key); put("VALUE", value)
            })
        }
    }

    /**
     * A flags value of 0 means OPEN_READWRITE without creating the file, so if tray.db has been
     * deleted this throws instead of returning zero.
     */
    private fun trayRows(): Long = SQLiteDatabase.openDatabase(app.getDatabasePath("tray.db").path, null, 0)
        .use { DatabaseUtils.queryNumEntries(it, "TrayPreferences") }

    @Test
    fun copiesTrayKeysOnceAndClearsTray() = runBlocking {
        putTray("email", "ann@example.org")
        putTray("kill_switch_turned_on", "true")
        putTray("dns_type", "2")
        // 3000000000 is above Int.MAX_VALUE (2147483647), so the getter has to read this value as
        // a Long.
        putTray("total_bytes_sent_before_connect", "3000000000")
        // The Tray value is a JSON array string, and it is expected back as a set of its two
        // entries.
        putTray("current_dns", "[\"1.1.1.1\",\"8.8.8.8\"]")
        val migration = TrayToDataStoreMigration(app)

        val prefs = VyprPreferences(app, migration, 1, true, true, true, true, true)

        assertEquals("ann@example.org", prefs.getDataStoreValue(PreferenceKey.Email))
        assertEquals(true, prefs.getDataStoreValue(PreferenceKey.KillSwitchTurnedOn))
        assertEquals(2, prefs.getDnsType())
        assertEquals(3000000000L, prefs.getTotalBytesSentBeforeConnect())
        assertEquals(setOf("1.1.1.1", "8.8.8.8"), prefs.getDataStoreValue(PreferenceKey.CurrentDns))
        // Missing Tray entries get their defaults only where the migration sets them.
        assertEquals(true, prefs.getDataStoreValue(PreferenceKey.ConnectionLogging))
        assertEquals(false, prefs.getDataStoreValue(PreferenceKey.CrashReporting))
        // Zero rows means the migration removed every Tray entry once it had copied them.
        assertEquals(0L, trayRows())

        // Once flagged, a later run copies nothing more.
        putTray("mtu", "1400")
        // The runner is invoked directly with (), using the same migration and the preferences
        // that the first run has already written to.
        DataStoreMigrationRunner(prefs, migration)()
        // A null Mtu shows the 1400 row, added after the first run, was never copied.
        assertNull(prefs.getDataStoreValue(PreferenceKey.Mtu))
    }
}
