/*
 * Copies the block-malicious-sites setting into the data-store key BlockMaliciousSitesTurnedOn,
 * then moves the global connection state to CB_ACTIVE with no sub-state.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun startContentBlocking(
    scope: CoroutineScope,
    logic: BusinessLogicVpn,
    manager: GlobalStateManager
) {
    val isContentBlockingEnabled = logic.vyprPreferences.isBlockMaliciousSitesEnabled()
    logic.vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.BlockMaliciousSitesTurnedOn, isContentBlockingEnabled)
    // The state update is launched on the main dispatcher and not awaited, so it runs after this
    // function has returned.
    scope.launch(Dispatchers.Main) {
        manager.setState(ConnectionState.CB_ACTIVE, false, ConnectionSubState.NONE)
    }
}
