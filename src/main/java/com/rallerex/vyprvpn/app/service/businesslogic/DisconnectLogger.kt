/*
 * Records a "Disconnect" connection event for the current server, with the protocol in use, the
 * cause and the supplied timestamp. When no server is current, nothing is logged.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.app.common.ConnectionCause
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository

import app.events.ConnectionEvent

import kotlinx.coroutines.CoroutineScope

class DisconnectLogger(
    private val serversRepository: ServersRepository,
    private val preferences: VyprPreferences,
    private val cause: ConnectionCause,
    private val timestamp: Long,
    private val connectionLogger: ConnectionLogger
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val disconnectedServer = serversRepository.getCurrentServer()
        // The value is a numeric protocol code, not a boolean. Code 1 maps to CHAMELEON, code 5
        // maps to WIREGUARD, and any other code maps to OPENVPN256.
        val wasChameleon = preferences.getCurrentProtocol()
        // When getCurrentServer returns null, the whole block is skipped and no event is written.
        disconnectedServer?.let { server ->
            val serverName = server.name + " " + server.hostname
            val causeString = cause.toString()
            // The event's first time is taken at the moment of logging. The constructor's
            // timestamp goes into a separate, later slot.
            val currentTimeMillis = System.currentTimeMillis()
            val protocol = when (wasChameleon) {
                1 -> "CHAMELEON"
                5 -> "WIREGUARD"
                else -> "OPENVPN256"
            }
            connectionLogger.logConnectionEvent(
                ConnectionEvent(
                    currentTimeMillis,
                    "Disconnect",
                    serverName,
                    protocol,
                    null,
                    null,
                    causeString,
                    null,
                    timestamp,
                    null,
                    null,
                    null,
                    0
                )
            )
        }
    }
}
