/*
 * Picks a VPN server and starts a connection, and runs two background jobs in global coroutines.
 * connectVpn reads the quick-connect and fastest-server flags from VyprPreferences and calls
 * getFastestServer when a server is still needed. It stores the chosen server's latency, hostname,
 * name and flag URL, then hands the server to vpnController. getFastestServer filters servers by
 * protocol and pings the non-"VyprVPN Server" entries in parallel for up to three seconds, keeping
 * the first reply. It then returns the first matching server that shares that server's basename,
 * and its polling loop pauses through sleepCoroutine.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import android.app.Application
import androidx.core.app.JobIntentService
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
import com.rallerex.vyprvpn.app.common.logging.AppLogger
import ping.PingTask
import database.WifiNetworkDao
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs collectTroubleshootLogs in GlobalScope, so the job is not tied to any caller's lifecycle;
 * the returned Deferred lets a caller await it or receive its exception.
 */
fun collectTroubleshootLogsAsync(
    application: Application?,
    server: Server?,
    tumblerHostsRepository: TumblerHostsRepository
): Deferred<Unit> {
    return GlobalScope.async {
        collectTroubleshootLogs(application, server, tumblerHostsRepository)
    }
}

/**
 * Determined which server is the fastest using the Hub method and initiates the connection
 */
suspend fun BusinessLogic.connectVpn(vyprPreferences: VyprPreferences, serversRepository: ServersRepository) {
    val errorMsgText = "Fastest server is null"
    var fastestServer: Server? = null
    // Defaults to true when the key was never stored, so a fresh install searches for the fastest
    // server.
    val isFastestServerSelected = vyprPreferences.getBoolean("is_fastest_server_selected", true)
    val selectedProtocolIndex = vyprPreferences.protocolIndex
    val isQuickConnectSelected = vyprPreferences.isQuickConnectEnabled
    // True only when quick connect is on and the stored region is ""; in that case the region
    // branch below is skipped and the later all-server search runs instead.
    val pickedfastestByRegion =
        vyprPreferences.getString(VyprPreferences.PreferenceKey.QuickConnectRegion, "") == "" &&
                isQuickConnectSelected

    // A null region result ends the attempt through notifyConnectionLost, and nothing is
    // connected.
    if (isQuickConnectSelected && !pickedfastestByRegion) {
        // Get fastest server inside region that is selected in quickConnect settings
        fastestServer = getFastestServer(serversRepository, vyprPreferences, selectedProtocolIndex, true)
        if (fastestServer == null) {
            stateMachine.notifyConnectionLost(
                DebugMessage(
                    DebugMessage.Message.INCORRECT_CONNECTION_START_STATE,
                    errorMsgText,
                    "StateMachine",
                    "",
                    ""
                )
            )
            return
        }
        vyprPreferences.putInt(fastestServer.latency, "current_vpn_server_latency")
        serversRepository.preferences.setString(VyprPreferences.PreferenceKey.CurrentVpnServer, fastestServer.hostname)
    }

    // A user-picked server overwrites any result from the quick-connect search above.
    if (!isFastestServerSelected) {
        fastestServer = serversRepository.getSelectedServer()
    }

    // The search is skipped only when a server is already set by the user or by quick connect, and
    // the region was not "". For example, fastest selected with quick connect off makes this
    // false, so a full search runs. A user selection that comes back null also leads to a search.
    if ((!isFastestServerSelected || isQuickConnectSelected) && fastestServer != null && !pickedfastestByRegion) {
        // no need to find the fastest server because it either been selected by user or was overridden with quickconnect
    } else {
        fastestServer = getFastestServer(serversRepository, vyprPreferences, selectedProtocolIndex, false)
        if (fastestServer == null) {
            stateMachine.notifyConnectionLost(
                DebugMessage(
                    DebugMessage.Message.INCORRECT_CONNECTION_START_STATE,
                    errorMsgText,
                    "StateMachine",
                    "",
                    ""
                )
            )
            return
        }
        vyprPreferences.putInt(fastestServer.latency, "current_vpn_server_latency")
        serversRepository.preferences.setString(VyprPreferences.PreferenceKey.CurrentVpnServer, fastestServer.hostname)
    }

    // fastestServer is non-null on every path that reaches here, because each null search result
    // returns early.
    vyprPreferences.setString(
        VyprPreferences.PreferenceKey.CurrentVpnServerName, fastestServer.name
    )
    vyprPreferences.setString(VyprPreferences.PreferenceKey.CurrentVpnServerFlagUrl, fastestServer.flagUrl())

    vpnController.updateState(3)
    vpnController.connect(fastestServer, selectedProtocolIndex)
}

/**
 * - Calculates fastest server using ping as the variable
 */
suspend fun getFastestServer(
    serversRepository: ServersRepository,
    vyprPreferences: VyprPreferences,
    selectedProtocolIndex: Int,
    filterByQuickConnectRegion: Boolean
): Server? {
    // With no stored region, the region query runs with "".
    val servers: List<Server> =
        if (filterByQuickConnectRegion) {
            val region = vyprPreferences.getString(VyprPreferences.PreferenceKey.QuickConnectRegion, "")
            serversRepository.serverDao().byRegion(region)
        } else {
            serversRepository.serverDao().all()
        }
    val filteredServers: MutableList<Server> = ArrayList()
    for (server in servers) {
        if (server.matchesFilter(selectedProtocolIndex)) {
            filteredServers.add(server)
        }
    }

    if (filteredServers.isEmpty()) {
        return null
    }

    /**
     * If auto connect is enabled then connect regardless of server type
     */
    if (vyprPreferences.isFavoriteOnlyEnabled || vyprPreferences.isAutoConnectEnabled) {
        // Favorites-only or auto connect skips pinging, so the server's latency field is left as
        // the repository returned it.
        return filteredServers[0]
    }

    // The pool has one thread per filtered server, including "VyprVPN Server" entries that are
    // never submitted.
    val threadPool = Executors.newFixedThreadPool(filteredServers.size)
    val completionService: ExecutorCompletionService<PingTask> =
        ExecutorCompletionService(threadPool)
    var fastestServer: Server? = null
    var fastestServerLatency = -1

    AppLogger.info("Fastest Server: Starting to ping %d server", filteredServers.size)

    val pings: ArrayList<PingTask> = ArrayList()
    // The barrier is shared by every submitted PingTask, with one party per pinged server. maxOf
    // keeps it at least 1, because CyclicBarrier rejects zero parties when every server is
    // "VyprVPN Server".
    val serversBarrier =
        CyclicBarrier(maxOf(1, filteredServers.count { it.type != "VyprVPN Server" }))

    for (server in filteredServers) {
        if (server.type == "VyprVPN Server") {
            continue
        }
        completionService.submit(PingTask(server, serversBarrier))
    }
    var f: Future<PingTask>? = null
    // Results are read for at most 3000 ms, polling every 100 ms.
    val doneTime = System.currentTimeMillis() + 3000L

    AppLogger.info("Fastest Server: Starting to read ping values for 3 seconds")

    try {
        while ((System.currentTimeMillis() < doneTime)) {
            f = completionService.poll()
            if (f != null) {
                // poll only returns completed futures, so get returns at once or throws
                // ExecutionException for a failed ping.
                val pingTask = GlobalScope.async { f!!.get() }.await()

                if (pingTask != null) {
                    AppLogger.info("Fastest Server: First result of ping is received, stop reading pings")
                    pings.add(pingTask)
                    // Stopping at the first reply means pings holds at most one entry: the
                    // quickest responder, not a full comparison.
                    break
                }
            }
            sleepCoroutine(100)
        }

        if (pings.size != 0) {
            if (pings.size > 1) {
                Collections.sort(pings)
            }
            val fPing: PingTask = pings[0]
            // The ping time is truncated to whole milliseconds.
            fastestServerLatency = fPing.pingMs.toInt()
            fastestServer = fPing.server
            AppLogger.info(
                "Fastest Server: Found fastest server by reading ping [%s] - %s",
                fastestServerLatency,
                fPing.server.name
            )
        }
    } catch (e: InterruptedException) {
        AppLogger.error(e)
        AppLogger.info("Fastest Server: An error occurred while reading ping")
    } catch (e: ExecutionException) {
        AppLogger.error(e)
        AppLogger.info("Fastest Server: An error occurred while reading ping")
    } finally {
        // Runs on every exit path and interrupts any pings still in flight.
        threadPool.shutdownNow()
    }

    // With no reply in time, or no pingable server, the first filtered server is used and the
    // latency stays -1.
    var retServer = fastestServer ?: filteredServers[0]

    if (fastestServer == null) {
        AppLogger.info("Fastest Server: Found fastest server by rank - %s", retServer.name)
    }

    /*
        Find servers that is associated with the fastest hub
     */
    val basename = retServer.basename
    // Looks up every server sharing the chosen server's basename, using the same region filter as
    // the first query.
    val hubServers: List<Server> =
        if (filterByQuickConnectRegion) {
            val region = vyprPreferences.getString(VyprPreferences.PreferenceKey.QuickConnectRegion, "")
            serversRepository.serverDao().byBasenameAndRegion(basename, region)
        } else {
            serversRepository.serverDao().byBasename(basename)
        }

    val filteredServersByBasename: MutableList<Server> = ArrayList()
    for (server in hubServers) {
        if (server.matchesFilter(selectedProtocolIndex)) {
            filteredServersByBasename.add(server)
        }
    }

    if (filteredServersByBasename.isEmpty()) {
        // no servers were associated with the hub
        retServer = fastestServer ?: filteredServers[0]
        AppLogger.info("Fastest Server: Did not find servers associated with the hub")
        AppLogger.info("Fastest Server: Returning the parent hub - " + retServer)
        // The latency is -1 here whenever no ping result was read.
        retServer.latency = fastestServerLatency
    } else {
        // the hub has servers associated with it, pick the top one
        retServer = filteredServersByBasename[0]
        retServer.latency = fastestServerLatency
        AppLogger.info("Fastest Server: Returning fastest server - %s", retServer)
    }
    return retServer
}

fun processWifiNetwork(
    context: JobIntentService,
    ssid: String?,
    bssid: String?,
    wifiNetworkDao: WifiNetworkDao,
    vyprPreferences: VyprPreferences
) {
    // Fire-and-forget: the caller gets no handle, and failures are not reported back.
    GlobalScope.launch {
        handleWifiNetwork(vyprPreferences, wifiNetworkDao, ssid, bssid, context)
    }
}

/**
 * Interruption of the delay is logged and not rethrown, so the caller keeps going after an
 * interrupted sleep. Cancellation is logged and rethrown.
 */
suspend fun sleepCoroutine(millisec: Long) {
    try {
        delay(millisec)
    } catch (e: InterruptedException) {
        AppLogger.error(e)
    } catch (e: CancellationException) {
        AppLogger.error(e)
        throw e
    }
}
