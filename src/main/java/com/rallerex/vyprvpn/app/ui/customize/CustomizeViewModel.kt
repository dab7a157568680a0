/*
 * Gives a customize screen access to the stored preferences and account manager, and checks
 * whether the saved DNS type equals 1.
 */
package com.rallerex.vyprvpn.app.ui.customize

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

class CustomizeViewModel(
    application: Application,
    val preferences: VyprPreferences,
    val accountManager: AccountManager
) : AndroidViewModel(application) {

    /**
     * This is a suspend function, so callers must invoke it from a coroutine.
     */
    suspend fun isDnsVyprDns(): Boolean {
        return preferences.getDnsType() == 1
    }
}
