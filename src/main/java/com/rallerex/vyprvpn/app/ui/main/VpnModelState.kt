package com.rallerex.vyprvpn.app.ui.main

import alert.model.AffectedServer

/**
 * What the main screen shows: the chosen location, the connection, the network, and the status
 * of the chosen server when it is degraded or critical.
 */
data class VpnModelState(
    val isInitialStart: Boolean,
    val isQuickConnect: Boolean,
    val isVpnConnected: Boolean,
    val isKillSwitchConnected: Boolean,
    val selectedServerLocation: ServerChoice,
    val isNetworkAvailable: Boolean,
    val affectedServer: AffectedServer?,
    val isAllowConnectionToCriticalLocations: Boolean,
    val protocol: Int
)
