package com.rallerex.vyprvpn.app.service.businesslogic

/**
 * Disconnects the WireGuard tunnel if it is in use. Otherwise resets the controller's
 * connection state and waits before returning.
 */
@Suppress("MagicNumber")
private suspend fun BusinessLogicVpn.disconnectFromVpnWhenIdle() {
    val controller = vpnController
    if (controller.wireGuardCore.value.isTunnelInUse()) {
        disconnectFromWireGuard()
    } else {
        // With no tunnel in use, resetting the status is all the disconnect does.
        controller.connectionStatus.reset()
        delayHelper.delay(3000L)
    }
}
