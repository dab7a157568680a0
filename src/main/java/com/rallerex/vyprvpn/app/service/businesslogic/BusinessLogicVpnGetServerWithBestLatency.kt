package com.rallerex.vyprvpn.app.service.businesslogic

import F2.ServerLatencyProbe
import com.rallerex.vyprvpn.repository.databasemodel.Server
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull

private const val PING_COLLECTION_TIMEOUT_MSEC = 3000L
private const val PING_RESULT_POLL_INTERVAL_MSEC = 100L

/**
 * Runs a latency probe for every candidate concurrently and waits until all probes are done
 * or the timeout expires. Once [collected] holds a result, [stateContext] is cancelled.
 */
private suspend fun BusinessLogicVpn.collectServerLatencies(
    candidates: ArrayList<Server>,
    collected: MutableList<Server>,
    stateContext: CoroutineScope,
) {
    // After 3000 ms unfinished probes are cancelled without an error; results already in collected
    // are kept.
    withTimeoutOrNull(PING_COLLECTION_TIMEOUT_MSEC) {
        val jobs = candidates.map { server ->
            async {
                // runInterruptible lets the timeout interrupt the thread blocked in the probe.
                runInterruptible(
                    block = ServerLatencyProbe(this@collectServerLatencies, server, collected, 0),
                )
                delay(PING_RESULT_POLL_INTERVAL_MSEC)
                // The first probe to see any result cancels stateContext; later ones find it
                // inactive.
                if (collected.isNotEmpty()) {
                    if (stateContext.isActive) {
                        stateContext.cancel()
                    }
                }
            }
        }
        jobs.awaitAll()
    }
}
