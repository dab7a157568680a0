/*
 * Chooses a VPN server from stored preferences, saves its name and flag URL, then starts a
 * WireGuard or OpenVPN tunnel on the IO dispatcher. Server choice can run in up to two passes: a
 * quick-connect search, then a general search when no usable server was found. Each server found
 * by a search has its id saved through savePreferenceValue. If a search finds nothing,
 * CONNECTION_LOST is triggered and the method returns without connecting. Failures while starting
 * the tunnel are turned into VPN events based on the exception type and on whether a tunnel or
 * session still exists.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.app.common.exception.WireGuardAuthException
import com.rallerex.vyprvpn.app.common.exception.WireGuardException
import com.rallerex.vyprvpn.app.common.exception.WireGuardStartStateException
import com.rallerex.vyprvpn.app.common.exception.WireGuardUserTerminatedException
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener
import timber.log.Timber
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.events.ConnectionEvent
import app.events.WireGuardVpnEvent

class ConnectVpnAction(private val vpn: BusinessLogicVpn) {
    suspend operator fun invoke() {
        val isFastest = vpn.vyprPreferences.isFastestServerSelected()
        val proto = vpn.vyprPreferences.getStoredPort()
        val quickConnect = vpn.vyprPreferences.isQuickConnect()
        val region = vpn.vyprPreferences.getQuickConnectRegion()
        var serverNeedsReSelect = false
        // Quick connect without a stored region needs a newly selected server
        if (region == "" && quickConnect) {
            serverNeedsReSelect = true
        }
        var vpnDescriptor: Server? = null
        // Quick connect with a stored region searches with the second argument true.
        if (quickConnect && !serverNeedsReSelect) {
            vpnDescriptor = vpn.findServer(proto, true)
            if (vpnDescriptor == null) {
                vpn.stateMachine?.triggerEvent(
                    StateMachine.StateEvent.CONNECTION_LOST,
                    true,
                    DebugMessage(DebugMessage.Message.INCORRECT_CONNECTION_START_STATE, "Fastest server is null", "StateMachine", "", "")
                )
                return
            }
            vpn.serverRepository.savePreferenceValue(vpnDescriptor.id)
        }
        // A non-fastest selection replaces any quick-connect pick with the repository's current
        // server. If that value is null, the next block searches again.
        if (!isFastest) {
            vpnDescriptor = vpn.serverRepository.getCurrentServer()
        }
        // For example, fastest plus quick connect with a region keeps the server from the first
        // pass. Fastest without quick connect, or any null server, searches with false.
        if ((isFastest && !quickConnect) || vpnDescriptor == null || serverNeedsReSelect) {
            vpnDescriptor = vpn.findServer(proto, false)
            if (vpnDescriptor == null) {
                vpn.stateMachine?.triggerEvent(
                    StateMachine.StateEvent.CONNECTION_LOST,
                    true,
                    DebugMessage(DebugMessage.Message.INCORRECT_CONNECTION_START_STATE, "Fastest server is null", "StateMachine", "", "")
                )
                return
            }
            vpn.serverRepository.savePreferenceValue(vpnDescriptor.id)
        }
        vpn.vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.CurrentVpnServerName, vpnDescriptor.name)
        vpn.vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.CurrentVpnServerFlagUrl, vpn.flagUrlProvider.getFlagUrl(vpnDescriptor.countryCode))

        // The error code is set to 3 before the attempt. Only a WireGuardStartStateException below
        // changes it, to -1.
        vpn.setErrorCode(3)
        withContext(Dispatchers.IO) {
            Timber.d("connectToVpnAsync vpnDescriptor is " + vpnDescriptor.toString() + ", proto is " + proto)
            // Proto 1 is logged as CHAMELEON, 5 as WIREGUARD, and any other value as OPENVPN256.
            vpn.connectionLogger.logConnectionEvent(
                ConnectionEvent(
                    System.currentTimeMillis(),
                    "Connection start",
                    vpnDescriptor.name,
                    if (proto == 1) "CHAMELEON" else if (proto == 5) "WIREGUARD" else "OPENVPN256"
                )
            )
            vpn.currentServer = vpnDescriptor
            val successfullyStarted: Boolean
            // The established flag and start time are reset before connecting, so they describe
            // this attempt and not an earlier one.
            vpn.connectionEstablished = false
            vpn.connectionStartTime = Date().time
            try {
                if (proto == 5) { // If wireGuard - proceed with proto 5
                    vpn.connectToWireGuard(vpnDescriptor)
                } else {
                    vpn.connectToOpenVpn(vpnDescriptor, proto)
                }
            } catch (e: Exception) { // connect failed
                // This is computed only on failure. It is true when the OpenVPN controller still
                // has a tunnel in use or an active session.
                successfullyStarted =
                    (vpn.openVpnController.lazyOperator.value.isTunnelInUse()
                        || vpn.openVpnController.manager.activeSession != null)
                // WireGuard failures are also written to the connection log, in addition to the
                // event raised below.
                if (e is WireGuardException) {
                    vpn.connectionLogger.logWireGuardEvent(
                        WireGuardVpnEvent(
                            8,
                            vpnDescriptor.name,
                            "Connect failure",
                            e.message
                        )
                    )
                }
                // The checks run in order, so the specific WireGuard exceptions win. Any other
                // exception with no remaining tunnel or session is reported as
                // ERR_WIREGUARD_AUTHENTICATION, whatever its type.
                if (e is WireGuardStartStateException) {
                    vpn.setErrorCode(-1)
                    vpn.notifyVpnEvent(
                        VpnControllerEventListener.VpnEvent.ERR_SERVER_DOES_NOT_SUPPORT_PROTOCOL,
                        null,
                        DebugMessage(DebugMessage.Message.INCORRECT_CONNECTION_START_STATE, "Exception when connection started, message is ${e.message}")
                    )
                } else if (e is WireGuardUserTerminatedException) {
                    vpn.notifyVpnEvent(
                        VpnControllerEventListener.VpnEvent.ERR_DISCONNECT_WHILE_CONNECT,
                        null,
                        DebugMessage(DebugMessage.Message.USER_TERMINATED, "Exception when connection started, message is ${e.message}")
                    )
                } else if (!successfullyStarted || e is WireGuardAuthException) {
                    vpn.notifyVpnEvent(
                        VpnControllerEventListener.VpnEvent.ERR_WIREGUARD_AUTHENTICATION,
                        null,
                        DebugMessage(DebugMessage.Message.AUTH_FAILURE, "Exception when connection started, message is ${e.message}")
                    )
                } else {
                    // This is reached only when a tunnel or session still exists and the exception
                    // is not an auth failure. The error is logged and cleanUpAfterFailure runs
                    // instead of an event being raised.
                    Timber.e(e)
                    vpn.cleanUpAfterFailure()
                }
            }
        }
    }
}
