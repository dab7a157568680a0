package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener
import com.rallerex.vyprvpn.app.common.exception.WireGuardAuthException
import com.rallerex.vyprvpn.app.common.exception.WireGuardException
import com.rallerex.vyprvpn.app.common.exception.WireGuardStartStateException
import com.rallerex.vyprvpn.app.common.exception.WireGuardUserTerminatedException
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.wireguard.android.WireGuardCore
import connectionlog.ConnectionEvent
import connectionlog.ConnectionFailure
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Protocol 5 goes to WireGuard. Every other value goes to OpenVPN and keeps its number; 1 is
 * logged as CHAMELEON and the rest as OPENVPN256.
 */
internal suspend fun BusinessLogicVpn.connectToVpnAsync(server: Server, protocol: Int) {
    withContext(Dispatchers.IO) {
        c6.a.a.b("connectToVpnAsync vpnDescriptor is $server, proto is $protocol")
        connectionLogger.log(
            ConnectionEvent(
                System.currentTimeMillis(), "Connection start", server.name, when (protocol) {
                    1 -> "CHAMELEON"
                    5 -> "WIREGUARD"
                    else -> "OPENVPN256"
                }, null, null, null, null, null, null, null, null, 125264
            )
        )
        // Set before connecting, so the failure branches and later traffic checks see this server
        // and a fresh traffic time.
        currentServer = server
        waitingForConnection = false
        lastTrafficUp = Date().getTime()
        try {
            if (protocol == 5) {
                connectToWireGuard(server)
            } else {
                connectToOpenVpn(server, protocol)
            }
        } catch (e: Exception) {
            // Read before the branches because the third case depends on it.
            val isTunnelInUse = (vpnController.wireGuardCore.value as WireGuardCore).isTunnelInUse()
            // Only WireGuard exceptions are written to the failure log; the other errors only
            // raise events.
            if (e is WireGuardException) {
                connectionLogger.logFailure(
                    ConnectionFailure(8, server.name, "Connect failure", e.message)
                )
            }
            when {
                // Order matters: start-state and user-terminated errors are matched first. They
                // are never reported as authentication failures, even when no tunnel or connection
                // is active.
                e is WireGuardStartStateException -> {
                    // Only this branch resets the connection info before raising its event.
                    updateConnectionInfo(-1)
                    onVpnEvent(
                        VpnControllerEventListener.VpnEvent.ERR_SERVER_DOES_NOT_SUPPORT_PROTOCOL,
                        null,
                        DebugMessage(
                            DebugMessage.Message.INCORRECT_CONNECTION_START_STATE,
                            "Exception when connection started, message is ${e.message}"
                        )

                    )
                }
                e is WireGuardUserTerminatedException -> {
                    onVpnEvent(
                        VpnControllerEventListener.VpnEvent.ERR_DISCONNECT_WHILE_CONNECT,
                        null,
                        DebugMessage(
                            DebugMessage.Message.USER_TERMINATED,
                            "Exception when connection started, message is ${e.message}"
                        )
                    )
                }
                (!isTunnelInUse && vpnController.connectionHandler.activeConnection == null) ||
                        e is WireGuardAuthException -> {
                    onVpnEvent(
                        VpnControllerEventListener.VpnEvent.ERR_WIREGUARD_AUTHENTICATION,
                        null,
                        DebugMessage(
                            DebugMessage.Message.AUTH_FAILURE,
                            "Exception when connection started, message is ${e.message}"
                        )
                    )
                }
                else -> {
                    // Any other error is logged and the attempt is torn down by disconnecting.
                    c6.a.a.e(e)
                    disconnectFromVpn()
                }
            }
        }
    }
}
