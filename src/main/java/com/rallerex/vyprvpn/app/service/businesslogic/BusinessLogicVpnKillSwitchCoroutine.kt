/*
 * Handles a kill switch permission outcome by clearing the owner's pending flag and the
 * PERMISSION_PENDING_KS state. It then either tells the state machine that permission was granted
 * or applies the kill switch directly.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class BusinessLogicVpnKillSwitchCoroutine(
    private val owner: BusinessLogicVpn,
    private val enabled: Boolean,
) {

    suspend fun execute(viewModelScope: CoroutineScope) {
        owner.isKillSwitchPending = false
        GlobalStateManager.setConnectionState(
            owner.globalStateManager, ConnectionState.PERMISSION_PENDING_KS, false
        )
        if (owner.isVpnConnected()) {
            // With a connected VPN, the event is dispatched on the main dispatcher and
            // applyKillSwitch is not called on this path.
            viewModelScope.launch(Dispatchers.Main) {
                owner.stateMachine?.dispatchStateEvent(StateMachine.StateEvent.MANUAL_PERMISSION_GRANTED, false, null)
            }
        } else {
            owner.applyKillSwitch(enabled)
        }
    }
}
