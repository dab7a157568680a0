/*
 * Adapts bindCurrentProtocol to a stored no-argument function for later invocation.
 */
package com.rallerex.vyprvpn.app.ui.protocol

class BindCurrentProtocolRef1(
    private val fragment: ProtocolFragment
) : () -> Unit {
    override fun invoke() {
        fragment.bindCurrentProtocol()
    }
}
