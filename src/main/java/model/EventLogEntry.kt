package model

import com.rallerex.vyprvpn.mixpanel.MixpanelEvent

/** A queued Mixpanel event and whether it has been sent to the API yet. */
class EventLogEntry(val event: MixpanelEvent) {
    @Volatile
    var sent: Boolean = false
}
