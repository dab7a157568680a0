package com.rallerex.vyprvpn.app.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

/**
 * The TV settings screen's data: the signed-in account's e-mail address. Not among the graph's
 * Hilt view models (app/component/ViewModelFactories), so made by the default factory from the
 * application.
 */
class SettingsMainTvViewModel(application: Application) : AndroidViewModel(application) {

    val preferences: VyprPreferences = (application as VpnApplication).vyprPreferences

    /** The stored username, which is the account's e-mail address (as the account screen reads it). */
    suspend fun getUserEmail(): String? = preferences.getDataStoreValue(VyprPreferences.PreferenceKey.CanonicalUsername)
}
