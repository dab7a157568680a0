package com.rallerex.vyprvpn.app.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The TV settings screen's data: the signed-in account's e-mail address.
 */
@HiltViewModel
class SettingsMainTvViewModel @Inject constructor(
    application: Application,
    val preferences: VyprPreferences
) : AndroidViewModel(application) {

    /** The stored username, which is the account's e-mail address (as the account screen reads it). */
    suspend fun getUserEmail(): String? = preferences.getDataStoreValue(VyprPreferences.PreferenceKey.CanonicalUsername)
}
