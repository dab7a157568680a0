package com.rallerex.vyprvpn.app.common.util

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import com.rallerex.vyprvpn.app.common.workers.UpdatesListWorker
import java.util.Collections
import java.util.concurrent.TimeUnit
import u.d0.j
import u.d0.s.f

/**
 * Start a test run of the force update checker.
 */
object OpenForceUpdateCall : (Context) -> Unit {
    override fun invoke(context: Context) {
        // Exponential backoff starts at 10000 ms, which is 10 s before the first retry.
        val request = j.a(UpdatesListWorker::class.java).d(
            BackoffPolicy.EXPONENTIAL,
            10000,
            TimeUnit.MILLISECONDS
        )
        // Tag the request with the worker's simple name
        request.d.add(UpdatesListWorker::class.java.simpleName)
        val workRequest = request.a()
        val workManager = u.d0.s.j.b(context)
        val requests = Collections.singletonList(workRequest)
        if (requests.isEmpty()) {
            throw IllegalArgumentException("beginUniqueWork needs at least one OneTimeWorkRequest.")
        }
        // The unique work name is the worker's fully qualified class name, while the tag above
        // uses the simple name; REPLACE supersedes any earlier run.
        f(workManager, UpdatesListWorker::class.java.name, ExistingWorkPolicy.REPLACE, requests).a()
    }
}
