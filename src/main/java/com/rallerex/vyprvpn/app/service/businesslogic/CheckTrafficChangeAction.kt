package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import timber.log.Timber

class CheckTrafficChangeAction(private val vpn: BusinessLogicVpn, private val message: DebugMessage) {

    suspend operator fun invoke() {
        val trafficStats = vpn.trafficStats
        // Actions to be executed only when connected
        if (vpn.globalStateManager.vpnStatus.current().connectionState != ConnectionState.CONNECTED) return
        val currentTime = System.currentTimeMillis()
        // Milliseconds since downloaded traffic last changed. For example, 301000 ms is past the
        // 300000 ms limit below and reports the connection as lost.
        val delta = currentTime - trafficStats.lastDownChangeTime
        if (trafficStats.lastDownChangeTime == trafficStats.lastTrafficTime) {
            vpn.serverRepository.updateWireGuardLastUsage(trafficStats.lastDownChangeTime)
        }
        // Close to 5 minutes without a traffic change: ping the current API server
        if (delta in 299000..300000) { // 5 minutes
            vpn.networkRepository.pingCurrentApiServer()
        }
        Timber.d("TrafficUpdate. trafficChangeDelta is $delta")
        if (delta > 300000) { // No traffic change for more than 5 minutes: report the connection as lost
            vpn.stateMachine?.updateStateForEvent(StateMachine.StateEvent.CONNECTION_LOST, null, null, true, message)
        }
    }
}
