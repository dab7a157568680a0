package com.rallerex.vyprvpn.app.ui.customization

import com.rallerex.vyprvpn.app.ui.main.RegionItem

/**
 * Saves the picked region for quick connect, then refreshes the selected location.
 */
internal class OnClickRegionSuspend(
    private val fragment: CustomizationTvFragment,
    private val region: RegionItem
) {
    suspend operator fun invoke() {
        val fragment = fragment
        // The save runs to completion before the refresh starts, because both are suspend calls
        // made in order.
        fragment.connectionTypeViewModel().saveQuickConnectRegion(region.id)
        fragment.refreshSelectedLocation()
    }
}
