/*
 * Saves the event's Int param as the current protocol, then has a hosting MainActivity reconnect
 * the VPN even if it is already connected.
 */
package com.rallerex.vyprvpn.app.ui.protocol

import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.app.ui.MainActivity

class ProtocolModalEventHandler(
  private val fragment: ProtocolFragment,
  private val event: ModalHelper.ModalEvent
) {
  suspend fun handle() {
    val protocolType = event.param as Int
    fragment.viewModel.preferences.setCurrentProtocol(protocolType)
    (fragment.activity as? MainActivity)?.connectVpnEvenIfConnected()
  }
}
