/*
 * Queues a single background run of UpdatesListWorker, with exponential retry backoff starting at
 * 10000 milliseconds. The request is tagged with the worker's simple name and enqueued as unique
 * work, keyed by the worker's fully qualified class name.
 */
package com.rallerex.vyprvpn.app.common.util

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.rallerex.vyprvpn.app.common.workers.UpdatesListWorker
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Start a test run of the force update checker.
 */
object OpenForceUpdateCall : (Context) -> Unit {
    override fun invoke(context: Context) {
        val request = OneTimeWorkRequest.Builder(UpdatesListWorker::class.java).setBackoffCriteria(
            BackoffPolicy.EXPONENTIAL,
            10000,
            TimeUnit.MILLISECONDS
        )
        // Tag the request with the worker's simple name
        request.addTag(UpdatesListWorker::class.java.simpleName)
        val workRequest = request.build()
        val workManager = WorkManager.getInstance(context)
        val requests = Collections.singletonList(workRequest)
        if (requests.isEmpty()) {
            throw IllegalArgumentException("beginUniqueWork needs at least one OneTimeWorkRequest.")
        }
        // REPLACE cancels any pending or running work under the same unique name, so repeated
        // calls leave only the newest request queued.
        workManager.beginUniqueWork(UpdatesListWorker::class.java.name, ExistingWorkPolicy.REPLACE, requests).enqueue()
    }
}
