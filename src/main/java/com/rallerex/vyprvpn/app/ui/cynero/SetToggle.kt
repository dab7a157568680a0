package com.rallerex.vyprvpn.app.ui.cynero

import app.cynero.NetworkListViewModel
import com.rallerex.vyprvpn.app.service.ConnectOnUntrustedWifiService
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

/**
 * Persists the toggle value and updates the periodic work.
 * @param [enabled] - The toggle value passed in by the user. [Boolean]
 */
internal suspend fun NetworkListViewModel.setToggle(enabled: Boolean) {
    vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.CyneRoTurnedOn, enabled)
    if (enabled) {
        // clear the stored network value when turning on
        vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.NetworkInfoKey, "")
    }
    // Runs for both values, only after the preference writes above have finished, since each
    // suspend call is awaited in order.
    ConnectOnUntrustedWifiService.updatePeriodicWork(
        getApplication(),
        accountManager,
        vyprPreferences,
        false
    )
}
