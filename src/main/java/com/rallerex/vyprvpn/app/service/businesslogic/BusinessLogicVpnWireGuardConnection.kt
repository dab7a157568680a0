package com.rallerex.vyprvpn.app.service.businesslogic

import G3.WireGuardConnectionRequest

/** Passes the WireGuard connection request to the network repository. */
internal suspend fun BusinessLogicVpn.requestConnection(connection: WireGuardConnectionRequest) =
    with(networkRepository) { requestConnection(connection) }

/** Requests the response for the WireGuard connection from the network repository. */
private suspend fun BusinessLogicVpn.requestConnectionResponse(connection: WireGuardConnectionRequest) =
    with(networkRepository) { requestConnectionResponse(connection) }
