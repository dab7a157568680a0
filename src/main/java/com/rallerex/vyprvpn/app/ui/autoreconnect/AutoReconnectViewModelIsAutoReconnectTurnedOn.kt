/*
 * Reports whether auto-reconnect is on, as stored in preferences.
 */
package com.rallerex.vyprvpn.app.ui.autoreconnect


internal suspend fun AutoReconnectViewModel.isAutoReconnectTurnedOn(): Boolean {
    return preferences.isAutoReconnectOn()
}
