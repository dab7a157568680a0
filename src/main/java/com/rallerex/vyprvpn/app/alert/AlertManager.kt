package com.rallerex.vyprvpn.app.alert

import local.AlertStorage
import com.rallerex.vyprvpn.repository.databasemodel.ReadAlert
import alert.model.AffectedServer
import alert.model.Alert
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.repositories.InfoRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map

/**
 * This class provides an interface to get or set information about alerts that should be shown
 * to the user through a notification indicator.
 *
 * @param infoRepository The repository with information from the API including the alert.
 * @param serversRepository The repository with server information.
 * @param apiProvider The API provider that interfaces with the API service.
 */
class AlertManager(
    private val infoRepository: InfoRepository,
    private val serversRepository: ServersRepository,
    private val apiProvider: AlertStorage
) {

    val alertState: MutableStateFlow<Alert?> = MutableStateFlow(null)
    val alert: StateFlow<Alert?> = alertState
    /**
     * Recomputed every time the stored server list emits.
     */
    val serverAlerts: Flow<List<AffectedServer>> = serversRepository.database.getServersFlow().map {
        toServerAlerts(it)
    }

    suspend fun getAffectedServers(): List<AffectedServer> {
        val servers = serversRepository.database.getServers()
        return toServerAlerts(servers)
    }

    suspend fun getServersInCriticalState(): List<AffectedServer> {
        val affectedServers = getAffectedServers()
        return affectedServers.filter { server ->
            server.serverStatus == ServerStatus.CRITICAL
        }
    }

    /**
     * Marks the alert as read, removes it from the UI and clears it from the server if the alert level
     * allows it.
     *
     * @param alert An alert object.
     */
    suspend fun markAsRead(alert: Alert) {
        withContext(Dispatchers.IO) {
            // Hidden locally first. Alerts that are not dismissible are never marked read on the
            // server, so the next update can show them again.
            alertState.emit(null)
            if (alert.level.isDismissible) {
                apiProvider.service.value.markAlertRead(ReadAlert(alert.alertId))
            }
        }
    }

    private fun toServerAlerts(affectedServers: List<Server>): ArrayList<AffectedServer> {
        val result = ArrayList<AffectedServer>()
        affectedServers.forEach {
            // Statuses must match exactly. Any other value leaves the server out of the result.
            val serverStatus = when (it.status) {
                "DEGRADED" -> ServerStatus.DEGRADED
                "CRITICAL" -> ServerStatus.CRITICAL
                else -> null
            }
            // Only servers in a degraded or critical state are reported
            if (serverStatus != null) {
                result.add(AffectedServer(it.region, it.hostname, serverStatus))
            }
        }
        return result
    }

    /**
     * Fetches the info response from the server and updates the alert. Some considerations:
     *
     * - The refresh rate is 1 one minute. Trying to call this function before the refresh interval
     *   will return immediately without fetching new info.
     */
    @Suppress("MagicNumber")
    suspend fun updateAlert() {
        val currentTime = System.currentTimeMillis()
        // Throttles to one fetch per minute. With lastFetchTime 100_000 and now 150_000, 90_000 <=
        // 100_000, so it returns. The initial 0 lets the first call through.
        if (currentTime - 60_000 <= lastFetchTime) return
        // Recorded before fetching, so a failed or null fetch also starts the one-minute wait.
        lastFetchTime = currentTime
        val newAlert = withContext(Dispatchers.IO) {
            fetchLatest()
        }
        // A null result clears any alert being shown.
        alertState.emit(newAlert)
    }

    private suspend fun fetchLatest(): Alert? {
        var alert: Alert? = null
        val response = infoRepository.fetchInfo().getOrNull()
        response?.systemAlert?.let {
            // A system alert without text produces no alert at all.
            val text = it.text ?: return null
            val level = when (it.status) {
                "DEGRADED" -> AlertLevel.DEGRADED
                "CRITICAL" -> AlertLevel.CRITICAL
                else -> AlertLevel.INFORMATIONAL
            }
            alert = Alert(it.id, text, it.link, level)
        } ?: return null

        val wireGuardService = apiProvider.service.value
        // An alert the service already reports as read yields null, so it is not shown again.
        alert?.let { return if (wireGuardService.isAlertRead(it.alertId)) null else it }
        return alert
    }

    private var lastFetchTime: Long = 0
}
