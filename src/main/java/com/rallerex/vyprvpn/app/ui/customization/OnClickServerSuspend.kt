package com.rallerex.vyprvpn.app.ui.customization

import app.ui.server.ServerItem

/**
 * Sets the picked server when it has an id, then refreshes the selected location.
 */
internal class OnClickServerSuspend(
    private val server: ServerItem,
    private val fragment: CustomizationTvFragment
) {
    suspend operator fun invoke() {
        val server = server
        val fragment = fragment
        val id = server.serverHost

        // A server with a null id sets nothing, but the selected location is still refreshed.
        if (id != null) {
            fragment.serverViewModel().setServer(id)
        }

        fragment.refreshSelectedLocation()
    }
}
