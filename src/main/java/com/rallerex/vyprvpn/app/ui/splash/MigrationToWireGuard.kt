/*
 * Sets a default protocol before any protocol is stored, but only for users without premium and
 * with no successful connection.
 */
package com.rallerex.vyprvpn.app.ui.splash

import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import vpn.client.android.app.viewmodel.splash.MigrationHolder

suspend fun migrationToWireGuard(holder: MigrationHolder) {
    // Nothing to migrate once a protocol has been stored
    if (holder.preferences.getInt(VyprPreferences.PreferenceKey.Protocol, -1) != -1) {
        return
    }

    // Example: a stored count of 0 plus a non-premium subscription writes 5.
    if (holder.preferences.getInt(VyprPreferences.PreferenceKey.SuccessfulConnectionCount, 0) == 0 &&
        !holder.subscription.isPremium()
    ) {
        holder.preferences.putInt("protocol_type", 5)
    }
}
