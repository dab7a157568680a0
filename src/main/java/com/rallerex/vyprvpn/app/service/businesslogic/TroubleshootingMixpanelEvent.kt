/*
 * Builds and sends one "Automatic Troubleshooting" analytics event, recording the first protocol
 * tried, whether the connection failed, and which protocol succeeded.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.mixpanel.MixpanelEvent
import util.ProtocolNames

suspend fun BusinessLogicVpn.sendTroubleshootingMixpanelEvent(succeeded: Boolean) {
    // With no current server, no event is sent.
    val protocol = serversRepository.getCurrentServer()?.protocol ?: return
    // The stored protocol is turned into a name, with the current server's protocol as the second
    // argument.
    val originalProtocol = ProtocolNames.getProtocolName(vyprPreferences.getTroubleshootFirstProtocolTried(), protocol)

    val event = MixpanelEvent.Builder("Automatic Troubleshooting")
    event.addProperty("Original Protocol", originalProtocol)
    event.addBoolean("Failed Connection", !succeeded)
    if (succeeded) {
        event.addProperty("Success Protocol", ProtocolNames.getProtocolName(vyprPreferences.getTroubleshootLastProtocolTried(), protocol))
    } else {
        // On failure the success protocol is the literal "None".
        event.addProperty("Success Protocol", "None")
    }
    mixpanelManager.sendEvent(MixpanelEvent(event))
}
