package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.ConnectionCause
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository

import connectionlog.ConnectionLogEntry

import kotlinx.coroutines.CoroutineScope

/**
 * Records a "Disconnect" entry for the current server. Nothing is logged when there is no current
 * server.
 */
class DisconnectLogger(
    private val serversRepository: ServersRepository,
    private val preferences: VyprPreferences,
    private val cause: ConnectionCause,
    private val timestamp: Long
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val disconnectedServer = serversRepository.getCurrentServer()
        val wasChameleon = preferences.getVpnProtocol()
        disconnectedServer?.let { server ->
            val connectionLogger: ConnectionLogger = VpnApplication.getInstance().connectionLogger
            val serverName = server.name + " " + server.hostname
            val causeString = cause.toString()
            // The entry carries both this moment and the timestamp given at construction.
            val currentTimeMillis = System.currentTimeMillis()
            // Protocol code 1 logs CHAMELEON and 5 logs WIREGUARD. Every other value logs
            // OPENVPN256.
            val protocol = when (wasChameleon) {
                1 -> "CHAMELEON"
                5 -> "WIREGUARD"
                else -> "OPENVPN256"
            }
            connectionLogger.log(
                ConnectionLogEntry(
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
                    null
                )
            )
        }
    }
}
