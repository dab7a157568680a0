/*
 * Applies a protocol chosen in a modal by saving it, then reconnecting the VPN through the main
 * activity.
 */
package com.rallerex.vyprvpn.app.ui.protocol

import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.app.ui.MainActivity

class ProtocolSubscribeAction(
    private val fragment: ProtocolFragment,
    private val modalAction: ModalHelper.ModalEvent
) {

    suspend operator fun invoke() {
        // The modal's param must be an Int, or this cast throws.
        val mode = modalAction.param as Int
        fragment.viewModel.preferences.setCurrentProtocol(mode)
        (fragment.activity as? MainActivity)?.connectVpnEvenIfConnected()
    }
}
