package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine.StateEvent
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import traffic.TrafficCounter

/**
 * Resets the traffic counters and, once the WireGuard tunnel is in use, reports a successful
 * connection to the state machine.
 */
private suspend fun BusinessLogicVpn.onVpnStateConnected(args: Array<Any?>?, mixpanelDebugMessage: DebugMessage) {
    // A missing or non-string first argument gives a null ip, which is only logged.
    val ip: String? = args?.get(0) as? String
    c6.a_2.a.b("## VPN EVENT ## -> vpnStateConnected, ip = $ip")

    maxTrafficDown = 0L
    maxTrafficUp = 0

    trafficDownWhenConnected = TrafficCounter.initialValue
    // This stays true until the tunnel is in use; if it is not in use yet, no success is reported
    // here.
    waitingForConnection = true

    val wgController = getVpnController()
    if (wgController.wireGuardCore.value.isTunnelInUse()) {
        waitingForConnection = false
        stateMachine?.dispatchStateEvent(
            StateEvent.CONNECTION_SUCCESSFUL,
            true,
            mixpanelDebugMessage
        )
        lastVpnEvent = null
    }

}
