/*
 * Builds and sends a "Short Connection" analytics event when the connection info lookup fails,
 * launched on a new IO coroutine so the caller returns at once. It reads the stored current
 * server, then records the failure reason, three hostnames (a null value is sent as the text
 * "null"), the attempt count and the whole seconds elapsed since connectionInfoTimeStarted.
 */
package com.rallerex.vyprvpn.mixpanel

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * <p>Event for when connection info api call fails</p>
 *
 * calls to suspend functions must be within a coroutine scope
 */
internal fun MixpanelHelper.sendConnectionInfoCallFailureEvent(
        site: String?,
        memory: String?,
        numAttempts: Int,
        connectionInfoTimeStarted: Long
) = CoroutineScope(Dispatchers.IO).launch {
    val stored = serversRepository.getCurrentServer()
    Timber.d(
            "NullSiteInvestigation: sending mixpanel event for short connection. api site %s, memory %s, try: %d",
            site,
            memory,
            numAttempts
    )
    val builder = MixpanelEvent.Builder("Short Connection")
    // The reason depends only on whether site is null; a null memory alone still reports an api
    // call error.
    builder.addProperty(
            "failure reason",
            if (site == null) "site is null" else "error in connection info api call"
    )
    builder.addProperty("stored hostname", if (stored != null) stored.hostname else "null")
    builder.addProperty("api hostname", site ?: "null")
    builder.addProperty("server hostname", memory ?: "null")
    builder.addProperty("num attempts", numAttempts.toString())
    // elapsedRealtime counts milliseconds since boot, so connectionInfoTimeStarted must come from
    // that clock; integer division truncates, e.g. 4500 ms gives "4".
    builder.addProperty("time to failure", ((SystemClock.elapsedRealtime() - connectionInfoTimeStarted) / 1000).toString())
    val event = MixpanelEvent(builder)
    mixpanelManager.sendEvent(event)
}
