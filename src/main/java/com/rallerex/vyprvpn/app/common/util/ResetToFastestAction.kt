package com.rallerex.vyprvpn.app.common.util

import android.content.Context
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.launch

/**
 * A (context) => Unit function suitable for use as the [Pair.second] in an items array used
 * by [StartDevMode]: selects the fastest server again, as the server list's fastest entry does.
 */
class ResetToFastestAction(private val state: DevModeState) : (Context) -> Unit {
    override fun invoke(context: Context) {
        val application = context.applicationContext as VpnApplication
        application.appCoroutineScope.launch {
            application.vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.IsFastestServerSelected, true)
        }
    }
}
