package com.rallerex.vyprvpn.app.service.controller

import app.component.VpnApplicationComponent
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.datamodel.model.ServerInfo
import com.rallerex.vyprvpn.app.service.events.ServerPingEvent
import com.rallerex.vyprvpn.app.ui.server.ServerPingManager
import com.rallerex.vyprvpn.repository.databasemodel.Server
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * The older server list's server side (VpnApplication.vpnManager.serverManager, serverManager):
 * the current program's server table (the id is the host name) and its ping; each ping result is
 * posted as ServerPingEvent.
 */
class ServerManager {
    private val app get() = VpnApplication.instance
    private val component get() = app.generatedComponent() as VpnApplicationComponent
    private val serverDao get() = component.serverRepository.get().database
    private var tests: Job? = null

    private fun toInfo(server: Server) = ServerInfo().apply {
        id = server.hostname
        name = server.name
        region = server.region
        address = server.ip
        hostname = server.hostname
    }

    fun getAllServers(): ArrayList<ServerInfo> = runBlocking { ArrayList(serverDao.getServers().map(::toInfo)) }

    fun getServer(id: String): ServerInfo? = getAllServers().firstOrNull { it.id == id }

    /** The server the VPN connects to, null when none is chosen. */
    fun getCurrentServer(): ServerInfo? = runBlocking { component.serverRepository.get().getCurrentServer()?.let(::toInfo) }

    /** The device's address as the network last reported it (the older settings' external IP). */
    fun getIpAddress(): String? = app.getUserSettingsWrapper().lastKnownExternalIp

    fun pingServer(id: String) {
        app.appCoroutineScope.launch(Dispatchers.IO) { ping(id) }
    }

    private suspend fun ping(id: String) {
        val server = serverDao.getServerByHostname(id) ?: return
        try {
            val latency = ServerPingManager().getPingLatency(server.ip, server.region, server.hostname)
            EventBus.getDefault().post(ServerPingEvent(id, latency.toDouble()))
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /** Pings every server, one after another, while the ping test is on. */
    fun startTests() {
        tests?.cancel()
        if (!app.appSettings.isPingTestOn) return
        tests = app.appCoroutineScope.launch(Dispatchers.IO) {
            serverDao.getServers().forEach { ping(it.hostname) }
        }
    }

    fun stopPingTest() {
        tests?.cancel()
    }

    fun stopSpeedTest() {
        tests?.cancel()
    }
}
