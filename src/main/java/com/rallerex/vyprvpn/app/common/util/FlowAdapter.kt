/*
 * Forwards an upstream stream of successful-connection counts only when the count is at least 10,
 * the VPN is currently connected, deviceInfo.isChinaLocale() is false, and the install is at least
 * 30 days old; any other count is dropped.
 */
package com.rallerex.vyprvpn.app.common.util

import com.rallerex.vyprvpn.app.common.states.ConnectionState
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.rallerex.vyprvpn.app.common.logging.Logger

/**
 * Passes on only those successful connection counts that qualify for showing the app review prompt.
 */
class FlowAdapter(
    private val upstream: Flow<Int>,
    private val helper: AppReviewHelper
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        // Captured once per collect call and reused for every upstream value.
        val deviceInfo = helper.deviceInfo
        upstream.collect { value ->
            val numberOfSuccessfulConnections = value
            Logger.log.print("Successful connection count == $numberOfSuccessfulConnections")

            if (numberOfSuccessfulConnections >= 10)
                // The connection state is read when each count arrives, not when collection
                // starts.
                if (helper.vpnState.connectionState.value.state == ConnectionState.CONNECTED && deviceInfo.isChinaLocale().not()) {
                    val thirtyDays = 30.days.inWholeMilliseconds
                    val installTime = deviceInfo.installTime
                    // With no install time the age counts as 0, so the count is dropped; an
                    // install 31 days ago gives 2,678,400,000 ms, which passes the 2,592,000,000
                    // ms threshold.
                    val timeSinceInstallInMillis = if (installTime != null) System.currentTimeMillis() - installTime else 0L
                    if (timeSinceInstallInMillis >= thirtyDays) {
                        collector.emit(value)
                    }
                }
        }
    }
}
