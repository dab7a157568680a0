/*
 * Stores the auto-reconnect flag under its data store key, suspending until the write call
 * returns.
 */
package com.rallerex.vyprvpn.app.ui.autoreconnect

import com.rallerex.vyprvpn.repository.preference.VyprPreferences

internal suspend fun AutoReconnectViewModel.setAutoReconnect(value: Boolean) {
    preferences.setDataStoreValue(VyprPreferences.PreferenceKey.AutoReconnectTurnedOn, value)
}
