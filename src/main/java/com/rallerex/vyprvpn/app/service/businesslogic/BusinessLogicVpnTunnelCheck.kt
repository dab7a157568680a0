/*
 * Handles the VPN-connected event: logs the reported address, zeroes the traffic counters, marks
 * traffic down and sets the owner waiting for the tunnel. It completes the connection immediately
 * only when the WireGuard core reports its tunnel in use.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import timber.log.Timber

import com.rallerex.vyprvpn.mixpanel.DebugMessage
import traffic.TrafficState

internal class BusinessLogicVpnTunnelCheck(
    private val owner: BusinessLogicVpn,
    private val message: DebugMessage,
    private val params: Array<Any>?
) {

suspend fun execute() {
                    Timber.d("## VPN EVENT ## -> vpnStateConnected, ip = " + params?.get(0) as? String)

                    owner.bytesIn = 0L
                    owner.bytesOut = 0L
                    owner.trafficState = TrafficState.trafficDown
                    owner.waitingForTunnel = true // waiting for the tunnel to come up

                    // Otherwise waitingForTunnel stays true and pendingJob is left unchanged.
                    if (owner.getVpnController().wireGuardCore.value?.isTunnelInUse() == true) {
                            owner.waitingForTunnel = false

                        owner.stateMachine?.dispatchStateEvent(StateMachine.StateEvent.CONNECTION_SUCCESSFUL, true, message)
                        owner.pendingJob = null
                    }
    }
}
