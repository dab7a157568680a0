package com.rallerex.vyprvpn.app.service.businesslogic

import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import com.rallerex.vypervpn.vpncontroller.control.OpenVpnController
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener
import com.rallerex.vyprvpn.app.Hilt_VpnApplication
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.alert.AlertManager
import com.rallerex.vyprvpn.app.common.ConnectionCause
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.exception.WireGuardAuthException
import com.rallerex.vyprvpn.app.common.exception.WireGuardStartStateException
import com.rallerex.vyprvpn.app.common.exception.WireGuardUserTerminatedException
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger
import com.rallerex.vyprvpn.app.common.states.ConnectionProcessStep
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.util.NetworkMonitor
import com.rallerex.vyprvpn.app.service.data.UriConverter
import com.rallerex.vyprvpn.app.service.notifications.VyprNotificationManager
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper
import com.rallerex.vyprvpn.mixpanel.MixpanelManager
import com.rallerex.vyprvpn.mixpanel.OpenVpnMixpanelLogger
import com.rallerex.vyprvpn.repository.apimodel.ResponseStatus
import com.rallerex.vyprvpn.repository.apimodel.WireGuardConnectionResponse
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.CredentialsRepository
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.rallerex.vyprvpn.repository.repositories.SettingsRepository
import com.wireguard.config.Config
import com.wireguard.config.InetNetwork
import com.wireguard.config.Interface
import com.wireguard.config.Peer
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair
import app.util.ShareHelper
import helpers.WireGuardUtils
import com.wireguard.android.WireGuardCore
import app.events.WireGuardVpnEvent
import app.wireguard.PerAppDao
import app.vpn.core.DnsBlocker
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import latency.ServerLatency
import app.intent.IntentFactory
import app.tasks.DispatchedAction
import openvpn.OpenVpnConfig
import vpn.management.OpenVpnManager
import org.json.JSONArray
import org.json.JSONException
import ports.PortPicker
import timber.log.Timber
import traffic.TrafficSpeed
import app.util2.DnsServerReader
import com.rallerex.vyprvpn.app.ui.server.ServerPingManager
import wireguard.WireGuardConnection
import java.net.InetAddress
import java.util.Collections
import java.util.Date
import java.util.Random

/**
 * Passes itself twice into the controller it builds, so it receives both the controller's VPN
 * events and the OpenVPN manager's log lines.
 */
class BusinessLogicVpn(
    val application: Hilt_VpnApplication,
    val serverRepository: ServersRepository,
    val networkRepository: NetworkRepository,
    val vyprPreferences: VyprPreferences,
    val settingsRepository: SettingsRepository,
    val connectionLogger: ConnectionLogger,
    val globalStateManager: GlobalStateManager,
    val mixpanelHelper: MixpanelHelper,
    val mixpanelManager: MixpanelManager,
    val perAppRepository: PerAppDao,
    val baseCoroutineErrorHandler: CoroutineExceptionHandler,
    val credentialsRepository: CredentialsRepository,
    val appCoroutineScope: CoroutineScope,
    val uriConverter: UriConverter,
    val networkMonitor: NetworkMonitor,
    val vyprNotificationManager: VyprNotificationManager,
    val connectionValidator: ConnectionValidator,
    val navigationComponentProvider: IntentFactory,
    val netUtils: DnsServerReader,
    val alertManager: AlertManager
) : VpnControllerEventListener, OpenVpnManager.Listener {

    /**
     * Every dispatch in this class goes through a safe call, so events that arrive while this is
     * null are dropped without error.
     */
    var stateMachine: StateMachine? = null
    /** The MTU result handler's name for [vyprPreferences]. */
    val preferences get() = vyprPreferences
    /**
     * Peak of the averaged download speed from onTrafficStats, raised only through Math.max and
     * reported by sendConnectionMixpanelEvent.
     */
    var maxDownSpeed: Long = 0
    /**
     * Peak of the averaged upload speed, kept in the same way as maxDownSpeed.
     */
    var maxUpSpeed: Long = 0
    /**
     * Set together with trafficDownWhenConnected by events 10 and 28. onTrafficStats clears it
     * when the downloaded byte count passes that baseline, so a connection counts as successful
     * only once data has actually arrived.
     */
    var isWaitingForTraffic = false
    /**
     * Download byte count at the moment the tunnel reported up; traffic must exceed it before
     * CONNECTION_SUCCESSFUL is dispatched.
     */
    var trafficDownWhenConnected: Long = 0
    /**
     * Port chosen by connectToOpenVpn; the analytics methods send it along with the connection
     * events.
     */
    var serverPort = 0
    /**
     * Written only on the automatic-port path of connectToOpenVpn.
     */
    var connectionAttemptTime: Long = 0
    var lastConnectedTime: Long = 0
    var selectedServer: Server? = null
    /**
     * Last progress step seen (events 4, 6, 7, 8 and 29). The error branches pass it to
     * getVpnErrorText to name the step that failed, then clear it so a later error does not reuse
     * it.
     */
    var lastVpnEvent: VpnControllerEventListener.VpnEvent? = null

    /**
     * Controller of the OpenVPN and WireGuard tunnels.
     */
    val openVpnController: OpenVpnController by lazy {
        // Lazy, so the controller and its DnsBlocker are built on first access rather than during
        // construction.
        OpenVpnController(application, DnsBlocker(application, this), this, connectionLogger, globalStateManager, vyprPreferences, this)
    }

    /**
     * Long.MIN_VALUE until resetConnectionStartTime runs; the analytics methods measure durations
     * from this value.
     */
    var connectionStartTime = Long.MIN_VALUE

    /**
     * Shared TrafficSpeed object holding the last byte counts, the last sample time and the
     * current averaged speeds.
     */
    val trafficSpeed = TrafficSpeed

    /**
     * Keeps track of the OpenVPN connection steps for Mixpanel.
     */
    val openVpnMixpanelLogger: OpenVpnMixpanelLogger by lazy {
        OpenVpnMixpanelLogger(vyprPreferences)
    }

    /**
     * connectToWireGuard takes this with tryLock, so a second attempt that overlaps a running
     * registration returns at once instead of waiting.
     */
    val wireGuardMutex: Mutex by lazy { Mutex() }

    init {
        // The lambda reads the state on every call, so the validator always sees the current
        // connection state rather than a copy taken at construction.
        connectionValidator.isConnecting = { isConnectedState }
        // Validation results (connected to the right server or not) come back to this class.
        connectionValidator.resultCallback = DispatchedAction(this, 0)
    }

    /**
     * True while a connection attempt is in progress, that is in any of the following states: MANUAL_CONNECTING,
     * RECONNECT_CONNECTING or TRIGGER_CONNECTING. The [globalStateManager] handles setting the [ConnectionState].
     */
    val isConnectedState: Boolean
        get() {
            // Enum constants are compared by identity; every other state, including connected and
            // disconnected, gives false.
            val connectionState = globalStateManager.connectionState.value
            return connectionState.state === ConnectionState.MANUAL_CONNECTING ||
                connectionState.state === ConnectionState.RECONNECT_CONNECTING ||
                connectionState.state === ConnectionState.TRIGGER_CONNECTING
        }

    /**
     * It returns true if [VpnService.prepare] returns null, i.e. no permission `Intent` is needed.
     * @return Boolean
     */
    val isVpnPermissionGranted: Boolean
        get() {
            var intent: Intent? = null
            try {
                // prepare returns an Intent when the user still has to grant VPN permission and
                // null when permission is already held.
                intent = VpnService.prepare(application)
            } catch (NPE: Exception) {
                Timber.e(NPE)
            }
            Timber.d("VPN prepare Intent is $intent")
            return null == intent
        }

    /**
     * Maps the last progress step to a localized error. Only the resolve, auth, get-config and
     * assign-IP steps have their own text; null or any other event gives vpn_err_unknown. For
     * example, lastVpnEvent = OK_OPENVPN_STATE_AUTH gives vpn_err_while_auth.
     */
    fun getVpnErrorText(openVpnEvent: VpnControllerEventListener.VpnEvent?): String {
        var message = application.getString(R.string.vpn_err_unknown)
        if (null != openVpnEvent) {
            when (openVpnEvent) {
                VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_RESOLVE -> message = application.getString(R.string.vpn_err_while_resolve)
                VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_AUTH -> message = application.getString(R.string.vpn_err_while_auth)
                VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_GET_CONFIG -> message = application.getString(R.string.vpn_err_while_get_config)
                VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_ASSIGN_IP -> message = application.getString(R.string.vpn_err_while_assign_ip)
                else -> {
                }
            }
        }
        return message
    }

    /**
     * Forwards a step number to the OpenVPN analytics logger; the connect paths and event 29 call
     * it as they progress.
     */
    fun setOpenVpnMixpanelState(psiphConnectionState: Int) {
        openVpnMixpanelLogger.setState(psiphConnectionState)
    }

    /**
     * Stores the current time as [connectionStartTime].
     */
    fun resetConnectionStartTime() {
        connectionStartTime = Date().time
    }

    /**
     * The prepare result is not used here. When forced, or when globalStateManager has a pending
     * update, the UI is told through vpnStatusEvent; otherwise the main activity is started with
     * command 1. Any exception is only logged.
     */
    fun requestVpnPermission(forceVpnPermissionUpdate: Boolean) {
        Timber.d("Request Android VPN Permission")
        try {
            VpnService.prepare(application)
            if (forceVpnPermissionUpdate || globalStateManager.hasPendingUpdate) {
                globalStateManager.vpnStatusEvent.postValue(true)
            } else {
                application.startActivity(
                    navigationComponentProvider.getMainIntentWithCommand(
                        application,
                        1
                    )
                )
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Notifications are closed only on request, and stop is called only when the manager reports
     * it is running, so calling this twice is harmless.
     */
    fun stopVpnService(cancelNotification: Boolean) {
        if (cancelNotification) {
            vyprNotificationManager.closeConnectionNotifications()
        }
        val openVpnManager = openVpnController.manager
        if (openVpnManager.isRunning()) {
            openVpnManager.stop()
            Timber.i("Stopped")
        }
    }

    /**
     * Closes the kill switch's or content blocker's local tunnel and stops its threads.
     */
    fun stopLocalVpn(cancelNotification: Boolean) {
        if (cancelNotification) {
            vyprNotificationManager.closeConnectionNotifications()
        }
        openVpnController.manager.localVpnOperator?.stopThreads()
    }

    /**
     * Chooses the port, fills the OpenVPN config and starts the tunnel. Protocol 1 always takes
     * the automatic path, and server types 2 and 3 then take a port from the server's own list.
     * Otherwise the stored automatic port is used, and a stored -1 triggers a pick from the
     * protocol's UDP range, which is saved for the next attempt. Example: protocol 0, automatic,
     * stored -1 gives a port from getUdpPortRange(0), which setAutoPort stores.
     */
    suspend fun connectToOpenVpn(server: Server, protocol: Int) {
        // Rewrites that substring of the hostname; connectToWireGuard applies the same rewrite to
        // the tunnel name.
        val hostname = server.hostname.replace("tunnel.example", "exampletunnel")
        val host = ShareHelper.getServerIp(server, protocol)
        // A non-numeric serverType becomes 0, which matches none of the 2 and 3 branches below.
        val serverType = server.serverType.toIntOrNull() ?: 0
        var isManualPort = vyprPreferences.isPortManual(protocol)
        if (protocol == 1) {
            // Manual ports are ignored for protocol 1 even when the user set one.
            isManualPort = false
        }
        if (isManualPort) {
            serverPort = vyprPreferences.getPort(protocol, true)
        } else {
            serverPort = vyprPreferences.getPort(protocol, false)
            if (protocol == 1 && serverType == 3) {
                serverPort = serverPortFromJson(server)
            } else if (protocol == 1 && serverType == 2) {
                serverPort = serverPortFromJson(server)
            } else if (serverPort == -1) {
                serverPort = PortPicker.pickDefaultOrRandom(settingsRepository.getUdpPortRange(protocol))
                vyprPreferences.setAutoPort(protocol, serverPort)
            }
            connectionAttemptTime = Date().time
        }
        // The saved value is the port before the 443 replacement below, so it can differ from the
        // port actually used.
        vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.PortLastConnected, serverPort)
        // Port 443 on protocol 1 is replaced by a server specific or random port
        if (serverPort == 443 && protocol == 1) {
            // Server types 2 and 3 draw from the server's JSON port list; any other type gets a
            // random port from 15001 to 20000.
            serverPort = when (serverType) {
                2 -> serverPortFromJson(server)
                3 -> serverPortFromJson(server)
                else -> randomPort()
            }
        }
        val username = credentialsRepository.getUsername()
        Timber.d("AUTOTROUBLE: Selected port %d on protocol %s, manual = %s", serverPort, protocol, isManualPort)
        val builder = OpenVpnConfig.Builder()
        val config = builder.config
        config.host = host
        config.port = serverPort
        config.hostname = hostname
        config.username = username
        config.password = credentialsRepository.getPassword()
        config.protocol = protocol
        config.serverType = serverType
        config.pendingIntent = navigationComponentProvider.getMainActivityPendingIntent(application)
        config.testMode = vyprPreferences.isVpnTestModeEnabled()
        config.deviceId = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
        // Null unless the user chose third-party DNS with both addresses filled in.
        config.dnsServers = getUserDnsServers()
        // Must run before startVpn because it writes the MTU fields into the same config object.
        updateMtu(builder)
        // Bypassing apps are set only when isCpaTurnedOn is true; otherwise every app goes through
        // the tunnel.
        if (vyprPreferences.isCpaTurnedOn()) {
            config.excludedApps = getExcludedApps()
        }
        config.fullUsername = config.username + "|" + config.deviceId
        // Checked after the suspending preference and credential reads, so a cancel or state
        // change in the meantime means the tunnel is never started.
        if (isConnectedState) {
            openVpnController.startVpn(config)
        }
    }

    /**
     * Registers or reuses a WireGuard connection, builds the interface and peer config, and starts
     * the tunnel. The mutex covers only the registration. Because the finally block unlocks it, an
     * exception from getWireGuardConnection releases the lock and still propagates to the caller.
     */
    suspend fun connectToWireGuard(server: Server) {
        Timber.d("WireGuard connectToWireGuardVpn started")
        if (!wireGuardMutex.tryLock()) {
            return
        }
        connectionLogger.logWireGuardEvent(WireGuardVpnEvent(12, server.name, "Connection start", null))
        val connectionData = try {
            getWireGuardConnection(server)
        } finally {
            wireGuardMutex.unlock()
        }
        connectionLogger.logWireGuardEvent(WireGuardVpnEvent(12, server.name, "Connection data is not empty", null))
        Timber.d("WireGuard connectionData is $connectionData")
        // Allowed IPs are the server's DNS addresses plus the defaults from WireGuardUtils;
        // persistent keepalive is 5 seconds.
        val peer = Peer.Builder()
            .parsePublicKey(connectionData.serverPublicKey)
            .parseEndpoint(connectionData.endpoint)
            .addAllowedIps(connectionData.dnsServers.map { InetNetwork.parse(it) })
            .addAllowedIps(WireGuardUtils.getDefaultAllowedIps())
            .parsePreSharedKey(connectionData.preSharedKey)
            .setPersistentKeepalive(5)
            .build()
        val interfaceBuilder = Interface.Builder()
            .addAddress(InetNetwork.parse(connectionData.address))
            .parsePrivateKey(connectionData.privateKey)
        // User DNS replaces the server's DNS completely. Only when it is null are the server's
        // interfaceDns entries used.
        val userDnsServers = getUserDnsServers()
        if (userDnsServers != null) {
            interfaceBuilder.addDnsServer(InetAddress.getByName(userDnsServers.first))
            interfaceBuilder.addDnsServer(InetAddress.getByName(userDnsServers.second))
        } else {
            interfaceBuilder.addDnsServers(connectionData.dnsServers.map { InetAddress.getByName(it) })
        }
        if (vyprPreferences.isCpaTurnedOn()) {
            interfaceBuilder.excludeApplications(getExcludedApps())
        }
        val config = Config.Builder()
            .setInterface(interfaceBuilder.build())
            .addPeer(peer)
            .build()
        setOpenVpnMixpanelState(6)
        // Checked again after the config is built, so a cancel during registration throws here
        // instead of starting a tunnel.
        if (!isConnectedState) {
            throw WireGuardUserTerminatedException("Connection canceled by user or trigger")
        }
        val controller = openVpnController
        val tunnelName = server.hostname.replace("tunnel.example", "exampletunnel")
        Timber.d("WireGuard create tunnel")
        (controller.lazyOperator.value as WireGuardCore).connectToVpn(config, tunnelName)
        connectionLogger.logWireGuardEvent(WireGuardVpnEvent(12, server.name, "Start tunnel creation", null))
    }

    /**
     * Stops the tunnel first, then asks the server to remove the saved connection. When the saved
     * data lacks a connectionId or preshared key, no request is sent and OK_STATE_DISCONNECTED is
     * raised at once. Otherwise it waits up to 3000 ms for the network. The saved server is
     * cleared only when removal returns OK, but OK_STATE_DISCONNECTED is raised either way.
     */
    suspend fun disconnectFromWireGuard() {
        connectionLogger.logWireGuardEvent(WireGuardVpnEvent(12, "", "Disconnect", null))
        (openVpnController.lazyOperator.value as WireGuardCore).disconnectVpn()
        val connectionData = serverRepository.getWireGuardConnection()
        val connectionId = connectionData?.connectionId
        val presharedKey = connectionData?.preSharedKey
        Timber.d("WireGuard working. Removing connection with id $connectionId")
        if (connectionData == null || connectionId.isNullOrEmpty() || presharedKey.isNullOrEmpty()) {
            Timber.e(IllegalArgumentException("WireGuard connectionId is empty"))
            onVpnEvent(
                VpnControllerEventListener.VpnEvent.OK_STATE_DISCONNECTED, null,
                DebugMessage(DebugMessage.Message.SUCCESS, "Not enough data for disconnection request", "BusinessLogicVpn", "", "")
            )
            return
        }
        networkMonitor.waitUntilNetworkIsAvailable(3000L)
        if (networkRepository.wireGuardRemoveConnection(connectionData).status == ResponseStatus.OK) {
            serverRepository.clearCurrentServer()
        }
        connectionLogger.logWireGuardEvent(WireGuardVpnEvent(12, "", "ConnectionId removed from server", null))
        onVpnEvent(
            VpnControllerEventListener.VpnEvent.OK_STATE_DISCONNECTED, null,
            DebugMessage(DebugMessage.Message.SUCCESS, "The API call to WireGuard disconnect finished", "BusinessLogicVpn", "", "")
        )
    }

    /**
     * Keeps servers that support the protocol (1 means any Chameleon flag, 5 means WireGuard,
     * anything else OpenVPN) and that have no alert. It narrows them to the quick-connect region
     * when asked, then pings them. Returns null only when no server survives the first filters, or
     * when every ranked server is filtered out below.
     */
    suspend fun getFastestServer(protocol: Int, useFastestRegion: Boolean): Server? {
        val serverAlerts = alertManager.getAffectedServers()
        val supportedServers = serverRepository.database.getServers().filter { server ->
            when (protocol) {
                1 -> server.hasChameleon || server.hasChameleon2 || server.hasChameleon3
                5 -> server.hasWireGuard
                else -> server.hasOpenVpn
            }
        }
        val servers = supportedServers.filter { server -> serverAlerts.none { it.hostname == server.hostname } }
        if (servers.isEmpty()) {
            return null
        }
        var regionServers: List<Server> = servers
        if (useFastestRegion) {
            val fastestRegion = vyprPreferences.getQuickConnectRegion()
            regionServers = servers.filter { it.region == fastestRegion }
            if (regionServers.isEmpty()) {
                // Fall back to the region of the best ranked server
                val region = servers.minBy { it.rank }.region
                vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.QuickConnectRegion, region)
                globalStateManager.updateRegion(fastestRegion, region)
                regionServers = servers.filter { it.region == region }
            }
        }
        if (vyprPreferences.isVpnTestModeEnabled()) {
            // regionServers cannot be empty at this point: it is either servers itself or filtered
            // by a region taken from servers, so index 0 is valid. Test mode and disabled pings
            // both skip latency checks.
            return regionServers[0]
        }
        if (vyprPreferences.isServerPingDisabled()) {
            return regionServers[0]
        }
        // Drops the "Example Server" region and keeps only the first server of each name, so each
        // name is pinged once.
        val rankedServers = regionServers
            .filter { it.region != "Example Server" }
            .distinctBy { it.name }
        val fastestServer = getServerWithBestLatency(rankedServers)
        // Null when no ping returned a non-negative latency; the first ranked server is then used,
        // which is itself null if the list is empty.
        if (fastestServer == null) {
            val bestRanked = rankedServers.firstOrNull()
            Timber.d("Fastest Server: Couldn't get the fastest server, falling back to the best ranked (" + bestRanked?.name + ")")
            return bestRanked
        }
        Timber.d("Fastest Server: Returning the fastest server " + fastestServer.name)
        return fastestServer
    }

    /**
     * UDP port range for whichever protocol is currently selected.
     */
    suspend fun getSelectedProtocolPortRange() =
        settingsRepository.getUdpPortRange(vyprPreferences.getCurrentProtocol())

    /** The apps set to bypass the VPN. */
    suspend fun getExcludedApps(): List<String> =
        perAppRepository.getAll().filter { it.vpnSetting == PerAppSetting.BYPASS_VPN }.map { it.packageName }

    /**
     * A null or empty stored MTU sets defaultMtu; any other value is passed through as the MTU
     * string. mtuTest is set in both cases from isMtuRunning.
     */
    suspend fun updateMtu(builder: OpenVpnConfig.Builder) {
        val mtu = vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.Mtu)
        val isDefaultMtu = mtu.isNullOrEmpty()
        // While the port page's MTU optimisation runs, OpenVPN is started with mtu-test.
        builder.config.mtuTest = vyprPreferences.isMtuRunning()
        if (isDefaultMtu) {
            builder.config.defaultMtu = true
        } else if (!TextUtils.isEmpty(mtu)) {
            builder.config.mtu = mtu
        }
    }

    /**
     * Each speed is the mean of the previous speed and the rate since the last sample, in bytes
     * per second. Example: previous down speed 1000, lastDown 10000, trafficDown 14000 and elapsed
     * 2000 ms give (1000 + 4000 * 1000 / 2000) / 2 = 1500. When elapsed is zero or negative the
     * speeds are left alone, which avoids a division by zero.
     */
    @Synchronized
    fun onTrafficStats(trafficDown: Long, trafficUp: Long, message: DebugMessage?) {
        val elapsed = System.currentTimeMillis() - trafficSpeed.lastUpdateTime
        if (elapsed > 0L) {
            val lastDown = trafficSpeed.lastDown
            val lastUp = trafficSpeed.lastUp
            val downSpeed = trafficSpeed.downSpeed
            val upSpeed = trafficSpeed.upSpeed
            // Average of the previous speed and the speed since the last sample, in bytes per second
            val newDownSpeed = (downSpeed + (trafficDown - lastDown) * 1000 / elapsed) / 2
            val newUpSpeed = (upSpeed + (trafficUp - lastUp) * 1000 / elapsed) / 2
            trafficSpeed.upSpeed = newUpSpeed
            trafficSpeed.downSpeed = newDownSpeed
            trafficSpeed.update(trafficUp, trafficDown)
            maxDownSpeed = Math.max(maxDownSpeed, newDownSpeed)
            maxUpSpeed = Math.max(maxUpSpeed, newUpSpeed)
        }
        Timber.v("### BLVPN Connect registered, currentTrafficDown=$trafficDown TrafficDownWhenConnected=$trafficDownWhenConnected")
        // Clearing the flag first means CONNECTION_SUCCESSFUL is sent once per wait started by
        // event 10 or 28.
        if (isWaitingForTraffic && trafficDown > trafficDownWhenConnected) {
            isWaitingForTraffic = false
            stateMachine?.dispatchStateEvent(StateMachine.StateEvent.CONNECTION_SUCCESSFUL, true, message)
            lastVpnEvent = null
        }
    }

    /**
     * Runs the connection-info update on the IO dispatcher so the caller's thread is not blocked.
     */
    private suspend fun checkTrafficChange(debugMessage: DebugMessage?) = withContext(Dispatchers.IO) {
        updateConnectionInfo()
    }

    /**
     * Synchronized on this, like onTrafficStats, so events and traffic samples are handled one at
     * a time. Branches match enum ordinals, so reordering the VpnEvent constants silently changes
     * which branch runs.
     */
    @Synchronized
    override fun onVpnEvent(
        event: VpnControllerEventListener.VpnEvent,
        args: Array<Any?>?,
        debugMessage: DebugMessage?
    ) {
        Timber.d("## VPN EVENT ## -> %s", event.toString())
        // Branches follow the ordinals of VpnControllerEventListener.VpnEvent
        when (event.ordinal) {
            3 -> {
                if (args != null) {
                    // Both counts must be Longs at indexes 0 and 1; otherwise the event is dropped
                    // without updating speeds.
                    val trafficDown = args.getOrNull(0) as? Long ?: return
                    val trafficUp = args.getOrNull(1) as? Long ?: return
                    onTrafficStats(trafficDown, trafficUp, debugMessage)
                    // Launched rather than awaited, so the tunnel check and the connection-info
                    // update run outside the lock.
                    appCoroutineScope.launch(Dispatchers.IO) {
                        if ((openVpnController.lazyOperator.value as WireGuardCore).isTunnelInUse()) {
                            checkTrafficChange(debugMessage)
                        }
                    }
                }
            }
            4 -> lastVpnEvent = event
            6 -> {
                lastVpnEvent = event
                connectionLogger.logConnectionState("Authenticating")
            }
            7 -> lastVpnEvent = event
            8 -> {
                lastVpnEvent = event
                connectionLogger.logConnectionState("Assigning IP")
            }
            // Records the current download count as the baseline; success waits until traffic
            // passes it.
            10 -> {
                trafficDownWhenConnected = trafficSpeed.lastDown
                isWaitingForTraffic = true
            }
            12 -> stateMachine?.dispatchStateEvent(StateMachine.StateEvent.FINISHED_DISCONNECTING, true, debugMessage)
            // Only args[0] is reported, joined through joinDebugMessages, so a null or blank
            // message becomes "Unknown daemon message".
            13, 19 -> {
                if (args != null) {
                    val daemonMessage = args[0]
                    Timber.d("## VPN EVENT ## -> $event daemonMessage: $daemonMessage")
                    val bundle = Bundle()
                    bundle.putString("VpnDisconnectReason", "SSLHandshake Exception")
                    bundle.putString("VpnDaemonMessage", joinDebugMessages(args[0]))
                    stateMachine?.updateStateForEvent(
                        StateMachine.StateEvent.CONNECTION_LOST, null, bundle, true, debugMessage
                    )
                }
            }
            14, 15, 16 -> {
                Timber.tag("SERLOG")
                Timber.d("Sending connection started event from BusinessLogicVpn.onVpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION")
                sendConnectionStartedMixpanelEvent(MixpanelHelper.ConnectionResult.FAILED, debugMessage)
                var message = ""
                // Example: args ["x", "y"] give " vpnErrorMessage: x daemonMessage: y"; null args
                // leave the message empty.
                if (args != null && args.size > 1) {
                    message = " vpnErrorMessage: " + args[0] + " daemonMessage: " + args[1]
                } else if (args != null && args.size == 1) {
                    message = " vpnErrorMessage: " + args[0]
                }
                Timber.d("## VPN EVENT ## -> $event$message")
                // The reason names the last progress step; it is cleared so the next attempt
                // starts without it.
                val reason = getVpnErrorText(lastVpnEvent)
                lastVpnEvent = null
                val bundle = Bundle()
                bundle.putString("VpnDisconnectReason", reason)
                bundle.putString("VpnDaemonMessage", message)
                stateMachine?.updateStateForEvent(
                    StateMachine.StateEvent.CONNECTION_LOST, null, bundle, true, debugMessage
                )
            }
            17 -> {
                application.getString(R.string.vpn_err_while_auth)
                Bundle().putString("VpnDisconnectReason", "SSLHandshake Exception")
                // Authentication failure goes straight to CONNECTION_FAILED_AUTH instead of
                // CONNECTION_LOST, and the failed start is reported to analytics.
                stateMachine?.dispatchStateEvent(StateMachine.StateEvent.CONNECTION_FAILED_AUTH, true, debugMessage)
                sendConnectionStartedMixpanelEvent(MixpanelHelper.ConnectionResult.FAILED, debugMessage)
            }
            18, 23, 33 -> {
                sendConnectionStartedMixpanelEvent(MixpanelHelper.ConnectionResult.FAILED, debugMessage)
                val reason = getVpnErrorText(lastVpnEvent)
                lastVpnEvent = null
                val bundle = Bundle()
                bundle.putString("VpnDisconnectReason", reason)
                // With permission, the connection is marked lost, and the UI is told either
                // through vpnStatusEvent when an update is pending or by starting the main
                // activity with command 2. Without permission, VPN_PERMISSION_LOST is sent
                // instead.
                if (isVpnPermissionGranted) {
                    bundle.putString("VpnDaemonMessage", "App has vpn permission but fd is null")
                    stateMachine?.updateStateForEvent(
                        StateMachine.StateEvent.CONNECTION_LOST, null, bundle, true, debugMessage
                    )
                    if (globalStateManager.hasPendingUpdate) {
                        globalStateManager.vpnStatusEvent.postValue(true)
                    } else {
                        application.startActivity(
                            navigationComponentProvider.getMainIntentWithCommand(application, 2)
                        )
                    }
                } else {
                    bundle.putString("VpnDaemonMessage", "App doesnt has vpn permission")
                    stateMachine?.updateStateForEvent(
                        StateMachine.StateEvent.VPN_PERMISSION_LOST, null, bundle, true, debugMessage
                    )
                }
            }
            20, 27 -> {
                var message = ""
                // VPN_CB_PIPE_ERROR carries no message; the other event in this branch reports its
                // first two args, either of which may print as null.
                if (event != VpnControllerEventListener.VpnEvent.VPN_CB_PIPE_ERROR) {
                    val errorMessage = args?.getOrNull(0)
                    val daemonMessage = args?.getOrNull(1)
                    message = "vpnErrorMessage: $errorMessage daemonMessage: $daemonMessage"
                }
                Timber.d("## VPN EVENT ## -> $event $message")
                val reason = getVpnErrorText(lastVpnEvent)
                lastVpnEvent = null
                val bundle = Bundle()
                bundle.putString("VpnDisconnectReason", reason)
                bundle.putString("VpnDaemonMessage", message)
                // Only ERR_DISCONNECTED resets the start time; both events end as CONNECTION_LOST.
                if (event == VpnControllerEventListener.VpnEvent.ERR_DISCONNECTED) {
                    resetConnectionStartTime()
                }
                stateMachine?.updateStateForEvent(
                    StateMachine.StateEvent.CONNECTION_LOST, null, bundle, true, debugMessage
                )
            }
            21 -> {
                // The start time is reset before the disconnect is reported as a system-initiated
                // manual disconnect.
                resetConnectionStartTime()
                val bundle = Bundle()
                bundle.putString("VpnDisconnectReason", "Manual disconnect from device settings")
                stateMachine?.updateStateForEvent(
                    StateMachine.StateEvent.DISCONNECT_BUTTON_HIT, ConnectionCause.MANUAL_DISCONNECT_SYSTEM,
                    bundle, true, debugMessage
                )
            }
            24, 25 -> {
                // Deactivates the kill switch first and then the content blocker.
                stateMachine?.sendStateEvent(StateMachine.StateEvent.KILL_SWITCH_DEACTIVATE, debugMessage)
                stateMachine?.sendStateEvent(StateMachine.StateEvent.CB_DEACTIVATE, debugMessage)
            }
            26 -> {
                resetConnectionStartTime()
                val bundle = Bundle()
                bundle.putString("VpnDisconnectReason", "Permission revoke")
                stateMachine?.updateStateForEvent(
                    StateMachine.StateEvent.DISCONNECT_BUTTON_HIT, ConnectionCause.MANUAL_DISCONNECT_SYSTEM_REVOKE,
                    bundle, true, debugMessage
                )
            }
            28 -> {
                resetConnectionStartTime()
                // Same traffic baseline as event 10, so MTU test completion also waits for traffic
                // before the connection counts as successful.
                trafficDownWhenConnected = trafficSpeed.lastDown
                isWaitingForTraffic = true
                // MTU_TEST_COMPLETE: the result is stored and shown, and the test's connection ends.
                @Suppress("UNCHECKED_CAST")
                appCoroutineScope.launch { BusinessLogicVpnMtuResultHandler(this@BusinessLogicVpn, debugMessage!!, args as Array<Any>?).execute() }
            }
            29 -> {
                // Marks analytics step 8 and records the event as the last progress step.
                setOpenVpnMixpanelState(8)
                lastVpnEvent = event
            }
            30 -> {
                sendConnectionStartedMixpanelEvent(MixpanelHelper.ConnectionResult.FAILED, debugMessage)
                // Reports the failed start and treats the event as an authentication failure.
                stateMachine?.dispatchStateEvent(StateMachine.StateEvent.CONNECTION_FAILED_AUTH, true, debugMessage)
            }
            31, 32 -> {
                val bundle = Bundle()
                // DeactivateLocalVpn = false tells the state machine to keep the local VPN when a
                // WireGuard connection is cancelled while permission is held.
                if (isVpnPermissionGranted) {
                    bundle.putString("VpnDaemonMessage", "WireGuard connection canceled by user")
                    bundle.putBoolean("DeactivateLocalVpn", false)
                    stateMachine?.updateStateForEvent(
                        StateMachine.StateEvent.CONNECTION_LOST, null, bundle, true, debugMessage
                    )
                } else {
                    bundle.putString("VpnDaemonMessage", "App doesnt has vpn permission")
                    stateMachine?.updateStateForEvent(
                        StateMachine.StateEvent.VPN_PERMISSION_LOST, null, bundle, true, debugMessage
                    )
                }
            }
            else -> {
            }
        }
    }

    override fun mixpanelDescription(): String {
        return application.getString(R.string.main_settings_kill_switch_label)
    }

    /**
     * Maps OpenVPN management lines to analytics steps, checked in this order: CONNECTED,SUCCESS
     * gives 8, GET_CONFIG 7, AUTH 6, the first TLS packet 5 and the management banner 4. Any other
     * line is ignored. Example: ">STATE:12,AUTH,," sets step 6. Locking the logger serialises log
     * lines that arrive concurrently.
     */
    override fun onOpenVpnLog(message: String) {
        val logger = openVpnMixpanelLogger
        synchronized(logger) {
            if (!Regex(">STATE:\\d+,CONNECTED,SUCCESS,.*$").containsMatchIn(message)) {
                if (Regex(">STATE:\\d+,GET_CONFIG,.*$").containsMatchIn(message)) {
                    logger.setState(7)
                    return
                }
                if (Regex(">STATE:\\d+,AUTH,.*$").containsMatchIn(message)) {
                    logger.setState(6)
                    return
                }
                if (Regex("TLS: Initial packet from.*").containsMatchIn(message)) {
                    logger.setState(5)
                    return
                }
                if (Regex(">INFO:OpenVPN Management Interface Version 2.*").containsMatchIn(message)) {
                    logger.setState(4)
                    return
                }
                return
            }
            logger.setState(8)
        }
    }

    override fun getContentFilterTitle(): String = application.getString(R.string.settings_content_filter_title)

    /**
     * Messages from the manager are only written to the debug log.
     */
    override fun onMessage(msg: String?) {
        Timber.d(msg)
    }

    override fun appName(): String {
        return application.getString(R.string.app_name)
    }

    /**
     * Picks the disconnect path on the IO dispatcher: the WireGuard teardown when its tunnel is in
     * use, an OpenVPN stop when the manager is running, and otherwise a direct
     * OK_STATE_DISCONNECTED event.
     */
    suspend fun disconnectFromVpn() {
        withContext(Dispatchers.IO) {
            if ((openVpnController.lazyOperator.value as WireGuardCore).isTunnelInUse()) {
                disconnectFromWireGuard()
            } else if (openVpnController.manager.isRunning()) {
                stopVpnService(false)
            } else {
                // OpenVPN has already ended (its disconnected event may have come before the
                // disconnect moved the state to DISCONNECTING): the state machine is told again.
                onVpnEvent(
                    VpnControllerEventListener.VpnEvent.OK_STATE_DISCONNECTED, null,
                    DebugMessage(DebugMessage.Message.SUCCESS, "OpenVPN already stopped", "BusinessLogicVpn", "", "")
                )
            }
        }
    }

    /**
     * Pings every server in parallel and returns the one with the lowest latency. The results are
     * saved to the database first, and an empty result gives null.
     */
    suspend fun getServerWithBestLatency(servers: List<Server>): Server? {
        Timber.d("Fastest Server: Starting to ping " + servers.size + " servers")
        // A synchronized list, because the child coroutines add results from several IO threads at
        // once.
        val results = Collections.synchronizedList(ArrayList<ServerLatency>())
        // A fresh SupervisorJob scope, so one failing ping does not cancel its siblings.
        val scope = CoroutineScope(SupervisorJob())
        scope.launch(Dispatchers.IO) {
            for (server in servers) {
                launch {
                    val latency = ServerPingManager().getPingLatency(server.hostname, server.region, server.serverId ?: server.hostname)
                        .takeIf { it >= 0 }?.toLong()
                    if (latency != null) {
                        results.add(ServerLatency(server, latency))
                    }
                }
            }
        }.join()
        for (result in results) {
            serverRepository.database.updateLatency(result.server.hostname, result.latency)
        }
        return results.minByOrNull { it.latency }?.server
    }

    /**
     * Returns the third-party DNS pair only when the DNS type is 2 and both addresses are
     * non-empty; null makes the callers fall back to default DNS.
     */
    suspend fun getUserDnsServers(): Pair<String, String>? {
        if (vyprPreferences.getDnsType() != 2) {
            return null
        }
        val primaryDns = vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.DnsThirdPartyPrimary)
        val secondaryDns = vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.DnsThirdPartySecondary)
        if (!primaryDns.isNullOrEmpty() && !secondaryDns.isNullOrEmpty()) {
            return Pair(primaryDns, secondaryDns)
        }
        return null
    }

    /**
     * Reuses a saved connection for the same host that is under ten minutes old and that the
     * server confirms. A saved connection that is older, or fails the check, is cleared. One for
     * another host is removed on the server and cleared. Otherwise a new key pair is registered.
     * Example: a connection saved 5 minutes ago for this host that checks OK is returned without
     * new keys.
     */
    suspend fun getWireGuardConnection(server: Server): WireGuardConnection {
        setOpenVpnMixpanelState(7)
        val hostname = server.hostname
        if (!server.hasWireGuard) {
            throw WireGuardStartStateException("Server doesn't apply WireGuard protocol")
        }
        val savedConnection = serverRepository.getWireGuardConnection()
        globalStateManager.setProcessStep(ConnectionProcessStep.INITIALIZING)
        if (savedConnection != null) {
            // Saved connections older than ten minutes are dropped
            if (System.currentTimeMillis() - savedConnection.createdAt > 600000L) {
                serverRepository.clearCurrentServer()
            } else if (savedConnection.hostname == hostname) {
                val response = withContext(Dispatchers.IO) {
                    networkRepository.wireGuardCheckConnection(savedConnection)
                }
                if (response.status == ResponseStatus.OK) {
                    return savedConnection
                }
                serverRepository.clearCurrentServer()
            } else {
                withContext(Dispatchers.IO + baseCoroutineErrorHandler) {
                    networkRepository.wireGuardRemoveConnection(savedConnection)
                }
                serverRepository.clearCurrentServer()
            }
        }
        // Checked after the reuse checks, so a cancel during them throws before any new key is
        // registered.
        if (!isConnectedState) {
            throw WireGuardUserTerminatedException("Connection canceled by user or trigger")
        }
        val keyPair = KeyPair()
        val publicKey = keyPair.publicKey.toBase64()
        val privateKey = keyPair.privateKey.toBase64()
        // First hostname label, used only when serverId is null; "a.b.c" gives "a".
        val shortName = hostname.split(".").first()
        val realm = settingsRepository.settings?.realm ?: ""
        val response = networkRepository.wireGuardRegisterKey(
            publicKey, server.serverId ?: shortName, server.hub, server.spokeId, hostname, server.wireGuardUrl ?: "", realm
        )
        val connectionResponse = response.result as WireGuardConnectionResponse?
        if (response.status != ResponseStatus.OK || connectionResponse == null) {
            if (response.throwable == null) {
                throw WireGuardAuthException("Connection response with out credentials")
            }
            val status = response.status
            val errorMessage = response.throwable?.message
            throw WireGuardAuthException("No connection data for open WG Tunnel, status is $status, exception: $errorMessage")
        }
        val connectionData = WireGuardConnection(
            publicKey, connectionResponse.peerPresharedKey, hostname, hostname, server.hub, server.spokeId,
            server.wireGuardUrl, connectionId = connectionResponse.connectionId, privateKey = privateKey,
            serverPublicKey = connectionResponse.peerPublicKey, endpoint = connectionResponse.peerEndpoint,
            dnsServers = connectionResponse.interfaceDns, address = connectionResponse.interfaceAddress
        )
        // Saved so a later attempt within ten minutes can reuse it and disconnectFromWireGuard can
        // remove it on the server.
        serverRepository.saveWireGuardConnection(connectionData)
        return connectionData
    }

    /**
     * The validator runs only when no connection attempt is in progress.
     */
    fun updateConnectionInfo() {
        if (!isConnectedState) {
            connectionValidator.updateConnectionInfo(selectedServer)
        }
    }

    /**
     * Sent only for servers whose serverType is "public" or "test". Duration is in whole seconds
     * with a floor of 1, so a 400 ms connection reports 1.
     */
    suspend fun sendConnectionMixpanelEvent(eventName: String, reason: String) {
        val server = selectedServer ?: return
        val environment = server.serverType
        if (environment != "public" && environment != "test") {
            return
        }
        val duration = (Date().time - connectionStartTime) / 1000
        mixpanelHelper.trackConnection(
            eventName, reason, vyprPreferences, if (duration < 1L) 1L else duration,
            serverPort, maxDownSpeed, maxUpSpeed, server
        )
    }

    /**
     * Runs on IO, and the fields are read when the coroutine runs, not when this is called.
     */
    fun sendConnectionStartedMixpanelEvent(result: MixpanelHelper.ConnectionResult, message: DebugMessage?) {
        appCoroutineScope.launch(Dispatchers.IO) {
            mixpanelHelper.sendConnectionStartedEvent(
                selectedServer?.hostname, result, openVpnMixpanelLogger, connectionStartTime, serverPort, message,
                vyprPreferences.getCurrentProtocol()
            )
        }
    }

    companion object {
        /**
         * Skips nulls and blank strings and joins the rest with "; ". Example: (null, "", "a", 5)
         * gives "a; 5", and no usable input gives "Unknown daemon message".
         */
        fun joinDebugMessages(vararg messages: Any?): String {
            val result = StringBuilder()
            for (o in messages) {
                if (o == null) continue
                val text = o.toString()
                if (TextUtils.isEmpty(text)) continue
                if (result.length > 0) result.append("; ")
                result.append(text)
            }
            if (result.length == 0) result.append("Unknown daemon message")
            return result.toString()
        }

        private fun randomPort(): Int {
            val MIN_PORT = 15001
            val RANGE = 5000
            // nextInt(5000) returns 0 to 4999, so the port lies between 15001 and 20000 inclusive.
            val port = MIN_PORT + Random().nextInt(RANGE)
            Timber.d("Getting random port -> %s", port)
            return port
        }

        /**
         * server.ports is read as a JSON array of [low, high] pairs. One pair is chosen at random
         * and PortPicker picks the port within it. Example: "[[1000,1010],[2000,2005]]" picks one
         * of the two ranges. An empty string or a JSONException falls back to randomPort.
         */
        fun serverPortFromJson(server: Server): Int {
            val openVpnPorts = server.ports
            if (!TextUtils.isEmpty(openVpnPorts)) {
                try {
                    val ports = JSONArray(openVpnPorts)
                    val pair = ports.get(Random().nextInt(ports.length())) as JSONArray
                    return PortPicker.pickDefaultOrRandom(Pair(pair.getInt(0), pair.getInt(1)))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return randomPort()
        }
    }
}
