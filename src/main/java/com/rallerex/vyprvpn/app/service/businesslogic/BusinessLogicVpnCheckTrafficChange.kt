/*
 * While the VPN is connected, measures the milliseconds elapsed since the tracker's currentTotal
 * value. It runs a network check in the last second before 300000 ms and reports CONNECTION_LOST
 * to the state machine once that gap is exceeded. In any other connection state nothing happens.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.mixpanel.DebugMessage

internal suspend fun BusinessLogicVpn.checkTrafficChange(message: DebugMessage) {
    val appFlowState = globalStateManager.connectionInfo.current()
    if (appFlowState.connectionState == ConnectionState.CONNECTED) {
        val trafficStats = trafficTracker
        val trafficChangeDelta = System.currentTimeMillis() - trafficStats.currentTotal
        if (trafficStats.currentTotal == trafficStats.lastTotal) {
            serversRepository.updateTrafficTime(trafficStats.currentTotal)
        }
        // Just before the 300 s no-traffic limit is reached
        if (trafficChangeDelta in 299000L..300000L) {
            networkRepository.checkNetwork()
        }
        c6.a.a.b("TrafficUpdate. trafficChangeDelta is $trafficChangeDelta")
        // The comparison is strict: a delta of exactly 300000 only triggers the network check
        // above, while 300001 reports the connection as lost.
        if (trafficChangeDelta > 300000) {
            stateMachine?.updateStateForEvent(
                StateMachine.StateEvent.CONNECTION_LOST,
                null,
                null,
                true,
                message
            )
        }
    }
}
