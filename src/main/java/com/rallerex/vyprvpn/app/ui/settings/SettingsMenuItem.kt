package com.rallerex.vyprvpn.app.ui.settings

import androidx.annotation.StringRes
import com.rallerex.vyprvpn.app.R

/**
 * The entries of the TV settings list, in the order shown.
 */
enum class SettingsMenuItem(@StringRes val titleRes: Int) {
    CHANGE_PASSWORD(R.string.change_password),
    SUPPORT(R.string.support),
    LICENSES(R.string.licenses),
    EULA(R.string.eula),
    LOG_OUT(R.string.log_out)
}
