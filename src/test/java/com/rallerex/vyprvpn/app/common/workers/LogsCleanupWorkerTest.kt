/*
 * Runs LogsCleanupWorker.doWork directly against an in-memory Room database that holds two
 * connection events, one eight days old and one six days old, and expects only the newer one to
 * remain. WorkerParameters is assembled by hand because doWork is called outside WorkManager. It
 * uses a single-thread executor, a WorkerFactory that creates no worker, and progress and
 * foreground updaters that return futures which are never resolved.
 */
package com.rallerex.vyprvpn.app.common.workers

import android.app.Application
import android.content.Context
import androidx.concurrent.futures.ResolvableFuture
import androidx.room.Room
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.events.ConnectionEvent
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** J36: the cleanup worker keeps a week of connection events and drops older ones. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogsCleanupWorkerTest {

    /**
     * Every column but time and name is null, so the cleanup can be judged by the timestamp alone.
     */
    private fun event(time: Long) = ConnectionEvent(
        time, "Connected", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null
    )

    @Test
    fun deletesEventsOlderThanSevenDays() = runBlocking {
        val app: Application = RuntimeEnvironment.getApplication()
        // Robolectric runs the test on the main looper thread, and Room rejects blocking queries
        // there unless allowMainThreadQueries is set.
        val db = Room.inMemoryDatabaseBuilder(app, VyprDatabase::class.java).allowMainThreadQueries().build()
        // Both rows are placed relative to this single now. Eight days back is past a seven-day
        // cutoff and six days back is inside it, even though the worker reads the clock a moment
        // later.
        val now = System.currentTimeMillis()
        db.connectionEventDao().insert(event(now - TimeUnit.DAYS.toMillis(8)))
        db.connectionEventDao().insert(event(now - TimeUnit.DAYS.toMillis(6)))

        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            executor, Dispatchers.Default, WorkManagerTaskExecutor(executor),
            object : WorkerFactory() {
                override fun createWorker(c: Context, n: String, p: WorkerParameters) = null
            },
            { _, _, _ -> ResolvableFuture.create<Void>() }, { _, _, _ -> ResolvableFuture.create<Void>() }
        )
        // The worker receives all three event DAOs of the same database, but only the connection
        // table is checked.
        val worker = LogsCleanupWorker(app, params, db.connectionEventDao(), db.openVpnEventDao(), db.wireGuardVpnEventDao())

        // Result.success() equals another success only when the output data matches too, so a
        // failure, a retry or a success carrying data fails this check.
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        // Mapping to time makes the check exact: the table must hold one row, with the six-day
        // timestamp.
        assertEquals(listOf(now - TimeUnit.DAYS.toMillis(6)), db.connectionEventDao().getAll().map { it.time })
        db.close()
    }
}
