/*
 * Starts a VPN connection for a server on the IO dispatcher. It logs a start event, records the
 * attempt's server and start time, then hands off to the WireGuard path for protocol 5 and to the
 * OpenVPN path for any other value. Any exception from either path is turned into one VPN event,
 * chosen by exception type and tunnel state, or else into a disconnect.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener
import com.rallerex.vyprvpn.app.common.exception.WireGuardAuthException
import com.rallerex.vyprvpn.app.common.exception.WireGuardException
import com.rallerex.vyprvpn.app.common.exception.WireGuardStartStateException
import com.rallerex.vyprvpn.app.common.exception.WireGuardUserTerminatedException
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.wireguard.android.WireGuardCore
import app.events.ConnectionEvent
import app.events.WireGuardVpnEvent
import timber.log.Timber
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BusinessLogicVpn.connectToVpnAsync(server: Server, protocol: Int) {
    withContext(Dispatchers.IO) {
        Timber.d("connectToVpnAsync vpnDescriptor is $server, proto is $protocol")
        connectionLogger.logConnectionEvent(
            ConnectionEvent(
                System.currentTimeMillis(), "Connection start", server.name, when (protocol) {
                    1 -> "CHAMELEON"
                    5 -> "WIREGUARD"
                    else -> "OPENVPN256"
                }, null, null, null, null, null, null, null, null, 125264
            )
        )
        // These fields are written before either connect call runs, so they already hold this
        // attempt's values if the connect throws.
        selectedServer = server
        isWaitingForTraffic = false
        connectionStartTime = Date().getTime()
        try {
            if (protocol == 5) {
                connectToWireGuard(server)
            } else {
                connectToOpenVpn(server, protocol)
            }
        } catch (e: Exception) {
            // This is read for every exception, before the branch is chosen, so the third branch
            // can combine it with the manager's running state.
            val isTunnelInUse = (openVpnController.lazyOperator.value as WireGuardCore).isTunnelInUse()
            if (e is WireGuardException) {
                // Every WireGuardException is written to the WireGuard log with code 8, whichever
                // branch below handles it afterwards.
                connectionLogger.logWireGuardEvent(
                    WireGuardVpnEvent(8, server.name, "Connect failure", e.message)
                )
            }
            when {
                // Branches are tested in order, so the two specific exception types win over the
                // tunnel-state test. For example, a user-terminated exception reports
                // ERR_DISCONNECT_WHILE_CONNECT even when no tunnel is running.
                e is WireGuardStartStateException -> {
                    // Only this branch refreshes the connection info before reporting the error.
                    updateConnectionInfo()
                    onVpnEvent(
                        VpnControllerEventListener.VpnEvent.ERR_SERVER_DOES_NOT_SUPPORT_PROTOCOL,
                        null,
                        DebugMessage(
                            DebugMessage.Message.INCORRECT_CONNECTION_START_STATE,
                            "Exception when connection started, message is ${e.message}", "BusinessLogicVpn", "", ""
                        )

                    )
                }
                e is WireGuardUserTerminatedException -> {
                    onVpnEvent(
                        VpnControllerEventListener.VpnEvent.ERR_DISCONNECT_WHILE_CONNECT,
                        null,
                        DebugMessage(
                            DebugMessage.Message.USER_TERMINATED,
                            "Exception when connection started, message is ${e.message}", "BusinessLogicVpn", "", ""
                        )
                    )
                }
                (!isTunnelInUse && !openVpnController.manager.isRunning()) ||
                        e is WireGuardAuthException -> {
                    // Reached for a WireGuardAuthException, or for any other exception while the
                    // tunnel is not in use and the manager is not running. Both cases are reported
                    // as a WireGuard authentication error, even when the protocol was OpenVPN.
                    onVpnEvent(
                        VpnControllerEventListener.VpnEvent.ERR_WIREGUARD_AUTHENTICATION,
                        null,
                        DebugMessage(
                            DebugMessage.Message.AUTH_FAILURE,
                            "Exception when connection started, message is ${e.message}", "BusinessLogicVpn", "", ""
                        )
                    )
                }
                else -> {
                    // Remaining cases, such as an exception while the tunnel is still up, are
                    // logged and then torn down.
                    Timber.e(e)
                    disconnectFromVpn()
                }
            }
        }
    }
}
