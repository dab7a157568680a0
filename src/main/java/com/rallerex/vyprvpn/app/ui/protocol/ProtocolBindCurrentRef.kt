/*
 * Holds a fragment and, when invoked, re-checks its stored protocol's button.
 */
package com.rallerex.vyprvpn.app.ui.protocol

class ProtocolBindCurrentRef(private val fragment: ProtocolFragment) : () -> Unit {
  override fun invoke() = fragment.bindCurrentProtocol()
}
