package com.rallerex.vyprvpn.app.service.controller

import app.component.VpnApplicationComponent
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.launch

/**
 * The older screens' VPN controller (VpnApplication.vpnController, backend.vpnController): the
 * permission answers go to the connection manager; the kill switch is stored and handed to the
 * state machine as the current kill switch screen does.
 */
class VpnController {
    @JvmField val connectionManager = ConnectionManager()

    fun enableKillSwitch() = setKillSwitch(true)

    fun disableKillSwitch() = setKillSwitch(false)

    private fun setKillSwitch(on: Boolean) {
        val app = VpnApplication.instance
        val component = app.generatedComponent() as VpnApplicationComponent
        app.appCoroutineScope.launch {
            app.vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.KillSwitchTurnedOn, on)
            component.businessLogicUi.get().stateMachine.dispatchStateEvent(
                if (on) StateMachine.StateEvent.KILL_SWITCH_ACTIVATE else StateMachine.StateEvent.KILL_SWITCH_DEACTIVATE,
                false,
                null
            )
        }
    }
}
