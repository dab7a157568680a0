/*
 * Waits a given number of milliseconds, either by suspending a coroutine or by blocking the
 * calling thread, and logs interruption or cancellation.
 */
package com.rallerex.vyprvpn.repository.utils

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import com.rallerex.vyprvpn.app.common.logging.AppLogger

suspend fun sleepCoroutine(timeMillis: Long) {
    try {
        delay(timeMillis)
    } catch (e: InterruptedException) {
        AppLogger.d(e)
    } catch (e: CancellationException) {
        AppLogger.d(e)
        // Rethrown so the calling coroutine still sees its cancellation.
        throw e
    }

}

fun sleepCoroutineSafety(timeMillis: Long) {
    try {
        // Blocks the calling thread for the delay; the catches below log and swallow both
        // exceptions.
        runBlocking {
            delay(timeMillis)
        }
    } catch (e: InterruptedException) {
        AppLogger.d(e)
    } catch (e: CancellationException) {
        AppLogger.d(e)
    }

}
