/*
 * Keeps the app's troubleshooting runner; each createTroubleShooter call replaces it with a new
 * runner whose task order starts from the protocol currently saved in preferences.
 */
package com.rallerex.vyprvpn.app.service.troubleshoot

import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

/**
 * Manages troubleshooting runner
 * Instantiates a troubleshooting runner for starting, stopping, and cancelling troubleshooters
 */
class TroubleshootManager(
    private val globalStateManager: GlobalStateManager,
    private val vyprPreferences: VyprPreferences,
) {
    /**
     * Null until createTroubleShooter has run.
     */
    var troubleshootRunner: TroubleshootRunner? = null

    suspend fun createTroubleShooter(
        chameleonEnabled: Boolean,
        wgEnabled: Boolean
    ) {
        troubleshootRunner = TroubleshootRunner.createTroubleShootRunner(
            vyprPreferences,
            globalStateManager,
            vyprPreferences.getCurrentProtocol(),
            chameleonEnabled,
            wgEnabled
        )
    }
}
