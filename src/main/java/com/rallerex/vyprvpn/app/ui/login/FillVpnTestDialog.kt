package com.rallerex.vyprvpn.app.ui.login

import binding.VpnTestDialogBindings
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey

/**
 * Pre-populates the VPN Test dialog fields with values required for a VPN Test login
 *
 * @receiver [LoginFragment].
 * @param bindings The dialog's binding holding the username and password fields.
 */
internal suspend fun LoginFragment.fillVpnTestDialog(bindings: VpnTestDialogBindings) {
    // Both reads use a bare as String cast, so a missing (null) or non-String preference throws.
    bindings.vpnTestUserNameText.setText(
        viewModel.vyprPreferences.getDataStoreValue(PreferenceKey.VpnTestUsername) as String
    )
    bindings.vpnTestPasswordText.setText(
        viewModel.vyprPreferences.getDataStoreValue(PreferenceKey.VpnTestPassword) as String
    )
}
