package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine.StateEvent

/**
 * Reports the already granted VPN permission to the state machine.
 */
internal fun BusinessLogicVpn.grantKillSwitchPermission() {
    // Does nothing when there is no state machine; this only reports the permission and never
    // requests it.
    stateMachine?.dispatchStateEvent(StateEvent.MANUAL_PERMISSION_GRANTED, false, null)
}
