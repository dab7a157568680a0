package com.rallerex.vyprvpn.app.common.util

import android.content.Context
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState

/**
 * A (context) => Unit function suitable for use as the [Pair.second] in an items array used
 * by [StartDevMode].
 */
object ShowStartTroubleshootModal : (Context) -> Unit {
    /**
     * The context is ignored; the state is set on the application-wide troubleshoot manager.
     */
    override fun invoke(context: Context) {
        (context.applicationContext as VpnApplication).globalStateManager.setTroubleshootState(TroubleshootState.ASK_USER)
    }
}
