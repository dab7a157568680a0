/*
 * Blocks the calling thread for ms milliseconds with runBlocking and delay, passing interruption
 * or cancellation to a_2.a.e instead of throwing.
 */
package com.rallerex.vyprvpn.repository.utils

import ge.a_2
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CancellationException

fun sleepCoroutineSafety(ms: Long) {
    try {
        runBlocking {
            delay(ms)
        }
    } catch (ex: InterruptedException) {
        a_2.a.e(ex)
    } catch (ex: CancellationException) {
        a_2.a.e(ex)
    }
}
