/*
 * Holds a state event, a force flag and a debug message, and passes all three to the state
 * machine's dispatchStateEvent only when it is invoked.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.mixpanel.DebugMessage

import kotlinx.coroutines.CoroutineScope

class DisconnectFinisher(
    private val machine: StateMachine,
    private val event: StateMachine.StateEvent,
    private val forceDisconnect: Boolean,
    private val message: DebugMessage
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        machine.dispatchStateEvent(event, forceDisconnect, message)
    }
}
