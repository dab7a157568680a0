package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** This fires when the Kill Switch setting is turned on and:
 * 1. Stops the VPN
 * 2. Marks the connection as waiting for the Kill Switch permission
 * 3. If we have permission to connect the VPN, reports it to the state machine on the main thread,
 *    otherwise requests the permission
 * **/
internal fun BusinessLogicVpn.handleKillSwitchActivated(scope: CoroutineScope, reconnectOnKillSwitchEnable: Boolean) {
    // The VPN is stopped before the state becomes PERMISSION_PENDING_KS, so the pending state is
    // set last.
    stopVpnService(false)
    globalStateManager.setState(ConnectionState.PERMISSION_PENDING_KS, false, ConnectionSubState.NONE)

    if (isVpnPermissionGranted) {
        // The state machine is driven on the main thread, whatever thread this runs on.
        scope.launch(Dispatchers.Main) { grantKillSwitchPermission() }
    } else {
        requestVpnPermission(reconnectOnKillSwitchEnable)
    }
}
