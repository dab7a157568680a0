/*
 * Starts a repeat connection-info check, which refreshes stored IP values but never shows errors
 * or changes state.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import kotlinx.coroutines.launch
import timber.log.Timber

internal fun BusinessLogic.refreshWanIp() {
    scope.launch {
        Timber.d("NullSiteInvestigation: calling connection info call from refreshWanIp")
        updateConnectionInfo(false)
    }
}
