package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun startContentBlocking(
    scope: CoroutineScope,
    logic: BusinessLogic,
    manager: GlobalStateManager
) {
    val appComponent = VpnApplication.component
    val isContentBlockingEnabled = appComponent.preferences.isContentBlockingEnabled()
    // The app-level setting is copied into the logic's preferences before the state change is
    // posted.
    logic.vyprPreferences.setContentBlockingEnabled(isContentBlockingEnabled)
    // The state update is posted to the main thread, and this function returns without waiting for
    // it.
    scope.launch(Dispatchers.Main) {
        manager.updateState(ConnectionState.CB_ACTIVE, false, ConnectionSubState.NONE)
    }
}
