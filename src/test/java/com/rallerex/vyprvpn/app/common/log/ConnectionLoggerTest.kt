/*
 * Checks, against the process-wide VyprDatabase, that a connection event is stored only while the
 * ConnectionLogging preference is true, and that makeLogFile writes the stored event out as text.
 * One event is logged with the preference off and one with it on. After each call the test waits
 * for every coroutine the logger launched, so the preference switch cannot overtake a pending
 * write. The single stored row is then checked field by field, and again in the exported file.
 */
package com.rallerex.vyprvpn.app.common.log

import android.app.Application
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** J36: connection events go to the database only while connection logging is on, and export as the log file. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectionLoggerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    // VyprDatabase keeps one instance per process; a test that ran the app before leaves its own.
    @org.junit.Before
    fun freshDatabase() {
        // getDeclaredField needs a static field named exactly instance. If that field is renamed,
        // it throws NoSuchFieldException and every test here fails in setup. Passing null as the
        // receiver is how a static field is set.
        VyprDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun eventsAreStoredOnlyWhileLoggingIsOnAndExported() = runBlocking {
        val prefs = VyprPreferences(app, TrayToDataStoreMigration(app), 1, true, true, true, true, true)
        val db = VyprDatabase.getInstance(app)
        // The logger's scope is a child of this SupervisorJob, so job.children reaches every write
        // it launches and cancelAndJoin ends them at the close. Because it is a supervisor, one
        // failed child does not cancel the others.
        val job = SupervisorJob()
        val logger = ConnectionLogger(db.connectionEventDao(), db.openVpnEventDao(), db.wireGuardVpnEventDao(),
            prefs, CoroutineScope(job + Dispatchers.IO))

        prefs.setDataStoreValue(PreferenceKey.ConnectionLogging, false)
        logger.logLogonFailure("while off")
        // Without this join, the call made while logging was off could still be running after the
        // switch below, read the new value and add a second row.
        job.children.forEach { it.join() }
        prefs.setDataStoreValue(PreferenceKey.ConnectionLogging, true)
        logger.logConnectFailure(1200L, "timeout", "us1.stub")
        job.children.forEach { it.join() }

        val events = db.connectionEventDao().getAll()
        assertEquals(1, events.size)
        assertEquals("Connect failure", events[0].name)
        // The test passed no cause, so this text comes from the logger for a connect failure.
        assertEquals("Connection lost", events[0].cause)
        // makeLogFile returns a nullable file; !! turns a null result into a NullPointerException
        // that fails the test.
        val text = logger.makeLogFile(app)!!.readText()
        // Passing text as the message prints the whole exported log whenever any of the four
        // fragments is absent.
        assertTrue(text, text.contains("[Connect failure], cause: Connection lost") &&
            text.contains("duration: 1200") && text.contains("message: us1.stub") && text.contains("reason: timeout"))
        job.cancelAndJoin()
    }
}
