/*
 * Decides whether a forced update is required from the versions file read from preferences.
 */
package com.rallerex.vyprvpn.app.ui.update

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.ext.UpdateCheckKt.isUpdateRequired
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

class ForceUpdateViewModel(
    app: Application,
    private val vyprPreferences: VyprPreferences
) : AndroidViewModel(app) {
    /**
     * This suspends, so it must be called from a coroutine.
     */
    suspend fun needForceUpdate() = isUpdateRequired(vyprPreferences.getVersionsFile())
}
