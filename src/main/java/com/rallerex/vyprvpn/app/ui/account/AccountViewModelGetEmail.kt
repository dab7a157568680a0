/*
 * Reads the stored canonical username from data store preferences and returns it as the account
 * email.
 */
package com.rallerex.vyprvpn.app.ui.account

import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import account.ui.AccountViewModel

internal suspend fun AccountViewModel.getEmail(): String? {
    return preferences.getDataStoreValue(VyprPreferences.PreferenceKey.CanonicalUsername)
}
