/*
 * Drives a WireGuard VPN connection and turns its progress into VpnControllerEventListener events.
 * A TunnelManager is built once on the IO dispatcher during construction and handed over through a
 * CompletableDeferred, so every operation first suspends until it exists. connectToVpn creates a
 * tunnel from a Config and raises it to UP, then starts a Timer that polls traffic statistics
 * every second and reports the received and sent byte totals. disconnectVpn stops that Timer and
 * deletes all tunnels. Failures are logged and reported as error events rather than thrown, except
 * in disconnectVpn, and sendPipeError forwards content blocker pipe failures as events too.
 */
package com.wireguard.android

import android.content.Context
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Statistics
import com.wireguard.android.backend.Tunnel
import com.wireguard.android.configStore.InMemoryConfigStore
import com.wireguard.android.model.TunnelManager
import com.wireguard.android.tunnelStore.InMemoryTunnelStore
import java.util.NoSuchElementException
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.rallerex.vyprvpn.app.common.logging.Logger
import pipe.PipeErrorListener
import com.wireguard.config.Config

/**
 * Works with WireGuard entities. [connectToVpn], [disconnectVpn] and [isTunnelInUse]
 * run on [Dispatchers.IO].
 */
class WireGuardCore(
    private val context: Context,
    sharedPreferences: VyprPreferences,
    private val eventListener: VpnControllerEventListener
) : PipeErrorListener {

    // Main scope
    private val coroutineScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // Lateinit TunnelManager wrapped in Completable deferred
    // Will wait for tunnel manager as soon as it ready
    private val completableTunnelManager: CompletableDeferred<TunnelManager> =
        CompletableDeferred()

    private var connectionStateChecker: Timer? = null

    init {
        // Tunnel manager is created on the IO dispatcher
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val backend = GoBackend(context)
                // onCreate runs inside apply before complete, so any caller awaiting the deferred
                // only ever receives a manager that has already run onCreate.
                completableTunnelManager.complete(
                    TunnelManager(
                        coroutineScope, sharedPreferences, backend,
                        InMemoryConfigStore(), InMemoryTunnelStore()
                    ).apply {
                        onCreate()
                    }
                )
            } catch (e: Throwable) {
                Logger.tag(TAG)
                Logger.e(e)
            }
        }
    }

    private fun checkStatistics(tunnel: Tunnel) {
        Logger.tag(TAG)
        Logger.d("WireGuard connection state check. WGCSC")
        // This is called on the Timer's own thread, so the statistics lookup is moved onto the
        // main scope. Any failure stops polling before the error is reported, so the error does
        // not keep repeating every second.
        coroutineScope.launch {
            try {
                val statistics = getTunnelManager().getTunnelStatistics(tunnel)
                processStatisticsUpdate(statistics)
            } catch (ex: Throwable) {
                Logger.tag(TAG)
                Logger.e(ex)
                stopListeningConnectionState()
                eventListener.onVpnEvent(
                    VpnControllerEventListener.VpnEvent.ERR_CREATING_VIRTUAL_INTERFACE,
                    null,
                    DebugMessage(
                        DebugMessage.Message.WIREGUARD_CONNECTION_ERROR, "Tunnel not created",
                        ex.message, null, null
                    )
                )
            }
        }
    }

    // Getting tunnel manager. Suspends until init completes; if init fails the tunnel manager will never be ready
    private suspend fun getTunnelManager(): TunnelManager {
        return completableTunnelManager.await()
    }

    // Android have limitation for length of tunnel name ( 15 chars )
    private fun normalizeTunnelName(tunnelName: String): String {
        // Names longer than 15 characters are cut to their first 14; a 20-character name keeps
        // characters 0 to 13, while a name of exactly 15 is kept whole. If the result fails
        // Tunnel.isNameInvalid, the fixed fallback name is used instead.
        return (if (tunnelName.length > 15) tunnelName.substring(0, 14) else tunnelName)
            .takeIf { !Tunnel.isNameInvalid(it) } ?: "Acme-WireGuard"
    }

    private fun processStatisticsUpdate(statistics: Statistics) {
        Logger.tag(TAG)
        Logger.d("WireGuard WGCSC. statistic is $statistics")
        // Sends the cumulative totals as a two-element array, received bytes first and transmitted
        // bytes second.
        eventListener.onVpnEvent(
            VpnControllerEventListener.VpnEvent.OK_BYTECOUNT_UPDATE,
            arrayOf<Any>(statistics.totalRx(), statistics.totalTx()),
            null
        )
    }

    @Synchronized
    private fun startListeningConnectionState(tunnel: Tunnel) {
        Logger.tag(TAG)
        Logger.d("WireGuard startListeningConnectionState")
        // Both the initial delay and the period are STATISTICS_TIMER_DELAY, so polls begin 1000 ms
        // after this call and repeat every 1000 ms on the Timer thread.
        connectionStateChecker = Timer("WireGuardCore").apply {
            schedule(object : TimerTask() {
                override fun run() {
                    checkStatistics(tunnel)
                }
            }, STATISTICS_TIMER_DELAY, STATISTICS_TIMER_DELAY)
        }
    }

    @Synchronized
    private fun stopListeningConnectionState() {
        Logger.d("WireGuard stopListeningConnectionState")
        // Cancelling stops future runs only; a poll already launched on the scope can still finish
        // and send its event.
        connectionStateChecker?.cancel()
        connectionStateChecker = null
    }

    suspend fun connectToVpn(config: Config, connectionName: String): Unit = withContext(Dispatchers.IO) {
        try {
            // The name is normalized before creation; the second await below returns at once
            // because the deferred is already complete.
            val tunnel = getTunnelManager().create(normalizeTunnelName(connectionName), config)
            Logger.tag(TAG)
            Logger.d("WireGuard created tunnel")
            val serverIp: String? = try {
                // An empty peer list makes first() throw NoSuchElementException, which leaves the
                // server IP null instead of failing the connection.
                config.peers.first().endpoint.get().host
            } catch (ex: NoSuchElementException) {
                null
            }
            eventListener.onVpnEvent(
                VpnControllerEventListener.VpnEvent.OK_WIREGUARD_STATE_GET_CONFIG, null,
                DebugMessage(DebugMessage.Message.SUCCESS, "Tunnel created", null, null, null)
            )
            val newState = getTunnelManager().setTunnelState(tunnel, Tunnel.State.UP)
            // Any state other than UP sends a handshake-timeout event and starts no polling; the
            // created tunnel is not deleted here and is only removed by disconnectVpn's deleteAll.
            if (newState != Tunnel.State.UP) {
                eventListener.onVpnEvent(
                    VpnControllerEventListener.VpnEvent.ERR_HANDSHAKE_TIMEOUT, null,
                    DebugMessage(
                        DebugMessage.Message.WIREGUARD_CONNECTION_ERROR,
                        "Tunnel state not changed to UP after creating", null, null, null
                    )
                )
                return@withContext
            }
            // With this 300 ms pause and the Timer's 1000 ms initial delay, the first statistics
            // poll comes at least 1300 ms after the tunnel reports UP.
            delay(300)
            startListeningConnectionState(tunnel)

            // The payload array may hold null when no server IP was found; the cast only changes
            // the array's static type.
            eventListener.onVpnEvent(
                VpnControllerEventListener.VpnEvent.OK_STATE_CONNECTED, arrayOf<Any?>(serverIp) as Array<Any>,
                DebugMessage(DebugMessage.Message.SUCCESS, "Tunnel state changed to UP", null, null, null)
            )
        } catch (ex: Throwable) {
            Logger.tag(TAG)
            Logger.e("WireGuard", ex)
            // Any throwable from creation, the state change or the listener calls above ends up
            // here and is reported with the exception message.
            eventListener.onVpnEvent(
                VpnControllerEventListener.VpnEvent.ERR_CREATING_VIRTUAL_INTERFACE, null,
                DebugMessage(
                    DebugMessage.Message.WIREGUARD_CONNECTION_ERROR, "Tunnel not created",
                    ex.message, null, null
                )
            )
        }
    }

    suspend fun disconnectVpn(): Unit = withContext(Dispatchers.IO) {
        // Polling stops before deletion, so no new poll is scheduled once the tunnels are removed;
        // errors from deleteAll are not caught and reach the caller.
        stopListeningConnectionState()
        getTunnelManager().deleteAll()
    }

    suspend fun isTunnelInUse(): Boolean = withContext(Dispatchers.IO) {
        return@withContext try {
            // A remembered last-used tunnel counts as in use even when the tunnel list is empty;
            // otherwise any listed tunnel does. Any throwable yields false.
            if (getTunnelManager().getLastUsedTunnel() != null) {
                return@withContext true
            }
            getTunnelManager().tunnels.isNotEmpty()
        } catch (ex: Throwable) {
            Logger.tag(TAG)
            Logger.e(ex)
            false
        }
    }

    companion object {
        private const val TAG = "WireGuard/WireGuardCore"
        // statistics update delay, ms
        const val STATISTICS_TIMER_DELAY = 1000L
    }

    override fun sendPipeError() {
        // Reports a content blocker pipe failure through the same listener, using fixed message
        // texts.
        eventListener.onVpnEvent(
            VpnControllerEventListener.VpnEvent.VPN_CB_PIPE_ERROR,
            arrayOf<Any>("Error in Content Blocker pipe"),
            DebugMessage(
                DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD, "Error in Content Blocker Pipe",
                "OpenVpnManager", "", ""
            )
        )
    }
}
