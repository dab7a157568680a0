package com.rallerex.vyprvpn.app.ui.main

import alert.model.AffectedServer
import androidx.lifecycle.asFlow
import app.mainscreen.ServerItem
import app.util2.VpnConnectionMonitor
import com.rallerex.vyprvpn.app.alert.AlertManager
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.service.data.UriConverter
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import connection.ConnectionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.withIndex

/**
 * Builds the main screen's state from the connection state, the server alerts and the stored
 * choices of location, protocol and connection type.
 */
class VpnConnectionStateProducer(
    private val alertManager: AlertManager,
    private val vyprPreferences: VyprPreferences,
    private val serverRepository: ServersRepository,
    private val uriConverter: UriConverter,
    private val networkMonitor: VpnConnectionMonitor,
    private val globalStateManager: GlobalStateManager
) {

    /** One state per change; the first one has isInitialStart set. */
    val stateFlow: Flow<VpnModelState> =
        combine(
            globalStateManager.connectionState.asFlow(),
            alertManager.serverAlerts.onStart { emit(emptyList()) }
        ) { status, alerts -> produce(status, alerts) }
            .withIndex()
            .map { (index, state) -> state.copy(isInitialStart = index == 0) }

    /** Reads the stored choices once, so the first state is ready when the main screen opens. */
    suspend fun prepare() {
        stateFlow.first()
    }

    /**
     * Suspends until the connection state is known (the TV launch screen's counterpart of prepare;
     * a signed-in TV start opens the main screen whatever that state is).
     */
    suspend fun waitForConnection() {
        globalStateManager.connectionState.asFlow().first()
    }

    private suspend fun produce(status: ConnectionStatus, alerts: List<AffectedServer>): VpnModelState {
        val isVpnConnected = status.state == ConnectionState.CONNECTED || status.state == ConnectionState.TRIGGER_CONNECTED
        val isQuickConnect = vyprPreferences.isQuickConnect()
        val currentServer = serverRepository.getCurrentServer()
        val serverItem = currentServer?.let {
            ServerItem(it.name, it.region, uriConverter.getFlagUrl(it.countryCode), it.hostname, it.ip, it.rank)
        }
        val choice: ServerChoice = when {
            isQuickConnect && vyprPreferences.isQuickConnectAnyRegion() -> ServerChoice.AnyRegion.INSTANCE
            isQuickConnect -> ServerChoice.Region(RegionItem.find(vyprPreferences.getQuickConnectRegion()))
            vyprPreferences.isFastestServerSelected() -> ServerChoice.FastestServer(isVpnConnected, serverItem)
            serverItem != null -> ServerChoice.SpecificServer(serverItem)
            else -> ServerChoice.FastestServer(isVpnConnected, null)
        }
        return VpnModelState(
            isInitialStart = false,
            isQuickConnect = isQuickConnect,
            isVpnConnected = isVpnConnected,
            isKillSwitchConnected = status.state == ConnectionState.KS_ACTIVE,
            selectedServerLocation = choice,
            isNetworkAvailable = networkMonitor.isNetworkAvailable(),
            affectedServer = currentServer?.let { server -> alerts.firstOrNull { it.hostname == server.hostname } },
            isAllowConnectionToCriticalLocations = vyprPreferences.isAllowConnectionToCriticalLocations(),
            protocol = vyprPreferences.getCurrentProtocol()
        )
    }
}
