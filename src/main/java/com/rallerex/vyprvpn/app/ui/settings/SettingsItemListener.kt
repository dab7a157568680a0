package com.rallerex.vyprvpn.app.ui.settings

/**
 * Told which entry of the TV settings list was clicked.
 */
fun interface SettingsItemListener {
    fun onItemClicked(item: SettingsMenuItem)
}
