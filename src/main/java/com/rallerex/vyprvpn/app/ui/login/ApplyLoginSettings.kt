package com.rallerex.vyprvpn.app.ui.login

import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.repository.apimodel.Settings

/**
 * Handle any settings applied after the login process has finished.
 *
 * @receiver [LoginFragment]
 * @param settingsResource The resource containing settings applied during login.
 */
internal suspend fun LoginFragment.applyLoginSettings(settingsResource: Resource<Settings>) {
    with(settingsResource) {
        data?.let { settings ->
            if (settings.isVpnTest == 1) {
                viewModel.enableVpnTestingMode()
            }
        }
        // Called whether or not data is null, and only after any VPN test handling has been
        // requested.
        openAppropriateScreen()
    }
}
