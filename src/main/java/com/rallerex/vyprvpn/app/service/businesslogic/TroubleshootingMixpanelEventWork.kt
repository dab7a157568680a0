/*
 * Sends an "Automatic Troubleshooting" analytics event that names the selected protocol and, after
 * a successful connection, the last protocol that worked. No event is sent when there is no
 * current server.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import helpers.ProtocolNameFormatter
import com.rallerex.vyprvpn.mixpanel.MixpanelEvent

class TroubleshootingMixpanelEventWork(
    private val vpn: BusinessLogicVpn,
    private val connected: Boolean,
) {
    suspend fun run() {
        val server = vpn.serversRepository.getCurrentServer() ?: return
        val port = server.port
        val originalProtocol = vpn.vyprPreferences.getSelectedProtocol()
        // Both protocol labels are built with the current server's port.
        val originalLabel = ProtocolNameFormatter.format(originalProtocol, port)
        val builder = MixpanelEvent.EventBuilder("Automatic Troubleshooting")
        builder.addProperty("Original Protocol", originalLabel)
        builder.addProperty("Failed Connection", !connected)
        // On failure the success field is the literal "None", not the stored last-successful
        // protocol.
        if (!connected) {
            builder.addProperty("Success Protocol", "None")
        } else {
            val successProtocol = vpn.vyprPreferences.getLastSuccessfulProtocol()
            builder.addProperty("Success Protocol", ProtocolNameFormatter.format(successProtocol, port))
        }
        vpn.mixpanelManager.sendEvent(MixpanelEvent(builder))
    }
}
