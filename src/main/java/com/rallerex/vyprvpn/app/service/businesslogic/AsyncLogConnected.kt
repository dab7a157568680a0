/*
 * Writes a "Connect success" entry to the connection log and starts the first-call connection-info
 * check. updateConnectionInfo launches its own IO coroutine, so the log entry is written without
 * waiting for that check to finish.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.launch
import logging.ConnectionLog
import timber.log.Timber

internal fun BusinessLogic.asyncLogConnected() {
    scope.launch {
        Timber.d("NullSiteInvestigation: calling connection info call from asyncLogConnected")
        updateConnectionInfo(true)
        val server = serversRepository.currentServer()
        // A missing current server logs an empty country name, and a missing port preference is
        // logged as the string "0".
        connectionLogger.log(
            ConnectionLog(
                System.currentTimeMillis(),
                description = "Connect success",
                vpnServerCountry = server?.name ?: "",
                vpnServerLoad = null,
                wanIp = preferences.getString(VyprPreferences.PreferenceKey.LastResolvedIp, ""),
                dnsServer = null,
                ping = null,
                packetLoss = null,
                discoveredPrivateIpAddress = null,
                remoteServerName = null,
                localGatewayIp = null,
                VpnApplication.instance.preferences.getInt("port_last_connected", 0).toString()
            )
        )
    }
}
