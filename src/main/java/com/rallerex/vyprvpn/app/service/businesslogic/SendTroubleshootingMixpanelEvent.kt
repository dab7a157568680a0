/*
 * Reports the result of automatic troubleshooting as a Mixpanel event for the current server, and
 * does nothing when there is no current server. The stored first and last protocol codes are
 * turned into labels, with the Chameleon label refined by the server's chameleonVersion. "Failed
 * Connection" is the inverse of triggered, and "Success Protocol" is "None" unless triggered is
 * true. Send errors are logged and not rethrown.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.mixpanel.MixpanelManager
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.rallerex.vyprvpn.mixpanel.MixpanelEvent
import com.rallerex.vyprvpn.app.common.logging.AppLogger

internal suspend fun sendTroubleshootingMixpanelEvent(
    serversRepository: ServersRepository,
    preferences: VyprPreferences,
    triggered: Boolean,
    manager: MixpanelManager
) {
    val server = serversRepository.getCurrentServer()
    if (server != null) {
        val firstProtocol = preferences.getTroubleshootFirstProtocolTried()
        // For example, code 1 with chameleonVersion 3 gives "Chameleon:v3", code 5 gives
        // "WireGuard", and any other code, known or not, falls through to "OpenVPN-256".
        val preProtocol = when (firstProtocol) {
            1 -> when (server.chameleonVersion) {
                2 -> "Chameleon:v2"
                3 -> "Chameleon:v3"
                else -> "Chameleon"
            }
            5 -> "WireGuard"
            else -> "OpenVPN-256"
        }

        val event = MixpanelEvent.Builder("Automatic Troubleshooting")
        event.addProperty("Original Protocol", preProtocol)
        event.addBoolean("Failed Connection", !triggered)
        if (triggered) {
            val lastProtocol = preferences.getTroubleshootLastProtocolTried()
            // Uses the same mapping as the original protocol above; both blocks must be changed
            // together to keep the two labels consistent.
            val postProtocol = when (lastProtocol) {
                1 -> when (server.chameleonVersion) {
                    2 -> "Chameleon:v2"
                    3 -> "Chameleon:v3"
                    else -> "Chameleon"
                }
                5 -> "WireGuard"
                else -> "OpenVPN-256"
            }
            event.addProperty("Success Protocol", postProtocol)
        } else {
            event.addProperty("Success Protocol", "None")
        }

        val mixpanelEvent = MixpanelEvent(event)
        try {
            manager.sendEvent(mixpanelEvent)
        } catch (ex: Exception) {
            AppLogger.error(ex)
        }
    }
}
