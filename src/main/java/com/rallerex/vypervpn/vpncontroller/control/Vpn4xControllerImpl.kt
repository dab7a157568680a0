/*
 * Starts an OpenVPN connection by driving an OpenVpnManager, and lazily builds a WireGuardCore
 * that is used only for tunnel queries. startVpn runs in a fixed order. It records the params,
 * restarts the local Chameleon relay when vpnType is 1, and blocks until the manager's
 * VpnServiceOperator is set. It then waits for the daemon, writes the config, and launches the
 * daemon process and its comm thread. Failures are reported through the manager's notifyEvent
 * rather than thrown. Every blocking wait uses the manager object's monitor, so some other thread
 * must call notify on it after setting vpnServiceOperator.
 */
package com.rallerex.vypervpn.vpncontroller.control

import android.content.Context
import chameleon.ChameleonProxy
import com.rallerex.vypervpn.vpncontroller.openvpn.operators.VpnOperator
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import java.io.File
import java.io.IOException
import javax.net.ssl.SSLHandshakeException
import logging.AppLog
import openvpnsetup.OpenVpnSetup
import proxycallback.ProxyCallback
import tunnelsetup.TunnelSetup
import vpnmanager.ConnectionParams
import vpnmanager.OpenVpnManager
import vpnresources.VpnResources
import wireguard.WireGuardCore

class Vpn4xControllerImpl(
    val context: Context,
    vpnOperator: VpnOperator,
    managerCallback: OpenVpnManager.Callback,
    vpnResources: VpnResources,
    tunnelSetup: TunnelSetup,
    openVpnSetup: OpenVpnSetup,
    vyprPreferences: VyprPreferences,
    listener: VpnControllerEventListener
) {

    /**
     * Holds only the constructor's listener, and the declared type is a read-only List, so
     * notifyListeners reaches just that one listener.
     */
    val listeners: List<VpnControllerEventListener> = mutableListOf(listener)

    /**
     * This manager owns the proxy state, service operator, config writer, daemon and comm thread
     * that startVpn works through, and it receives this controller as a constructor argument.
     */
    val controllerThread: OpenVpnManager =
        OpenVpnManager(context, this, vpnOperator, managerCallback, vpnResources, openVpnSetup)
    /**
     * Built on the first read of value, through getWireGuardCore or hasTunnels, so a session that
     * only uses OpenVPN never constructs it.
     */
    val _wireGuardCore: Lazy<WireGuardCore> =
        lazy {
            WireGuardCore(
                context,
                vyprPreferences,
                listener,
                vpnOperator,
                tunnelSetup
            )
        }

    /**
     * Blocks the calling thread, possibly forever, while waiting for the service operator and the
     * daemon. It returns early after a proxy IOException, a false daemon result or an SSL
     * handshake error.
     */
    fun startVpn(connectionParams: ConnectionParams) {

        // Assigned before any step that can fail, so the manager sees these params even when
        // startup aborts.
        controllerThread.connectionParams = connectionParams

        // vpn type 1 runs through the local Chameleon proxy
        val openVPNOptions =
            if (connectionParams.vpnType == 1) {
                "127.0.0.1 8888"
            } else {
                "${connectionParams.host} ${connectionParams.port}"
            }

        if (connectionParams.vpnType == 1) {
            // configure the Chameleon proxy
            try {
                if (controllerThread.proxyRunning) {
                    controllerThread.chameleonProxy?.let { proxy ->
                        AppLog.debug("StopProxy")
                        // Clearing running and waking the selector lets the old proxy's loop leave
                        // a blocking select. proxyRunning is not cleared here; the loop below
                        // waits for it to turn false.
                        proxy.running = false
                        proxy.selector?.wakeup()
                    }
                }

                // wait for stop
                var attempts = 0
                // Polls at most 200 times at 50 ms, about 10 s. If the old proxy still reports
                // running after that, a new one is started anyway.
                while (controllerThread.proxyRunning && attempts < 200) {
                    try {
                        AppLog.debug("wait for proxy stop")
                        Thread.sleep(50)
                    } catch (e: InterruptedException) {
                        AppLog.error(e)
                    }

                    attempts++
                }

                // The proxy needs the VpnServiceOperator, so wait until it is available.
                synchronized(controllerThread) {
                    // wait() releases the monitor while blocked, and the loop re-checks after
                    // every wakeup, including spurious ones.
                    while (controllerThread.vpnServiceOperator == null) {
                        (controllerThread as java.lang.Object).wait()
                    }
                }
                val proxyCallback = ProxyCallback(
                    controllerThread
                )
                controllerThread.chameleonProxy = ChameleonProxy(
                    connectionParams.host,
                    connectionParams.port,
                    8888,
                    controllerThread.vpnServiceOperator,
                    connectionParams.proxyConfig,
                    proxyCallback
                )
                Thread(controllerThread.chameleonProxy).start()
                // Set only after the thread starts, so the next startVpn call knows to stop this
                // proxy first.
                controllerThread.proxyRunning = true
            } catch (e: IOException) {
                // Reported, and the daemon is not started without its relay.
                AppLog.debug("Error initializing chameleon proxy")
                controllerThread.notifyEvent(
                    VpnControllerEventListener.VpnEvent.ERR_OPENVPN_ENV_INIT,
                    null,
                    DebugMessage(
                        DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD,
                        "Error initializing chameleon proxy",
                        "OpenVpnManager",
                        e.toString(),
                        e.message ?: ""
                    )
                )
                return
            } catch (e: InterruptedException) {
                AppLog.error(e)
                // Restores the interrupt flag and carries on. If the operator is still null at the
                // next wait, wait() throws at once and waitForService becomes false.
                Thread.currentThread().interrupt()
            }

        }

        synchronized(controllerThread) {
            // Clears any earlier stop request so it cannot cancel this start; the flag is read
            // again just before the daemon launches.
            controllerThread.stopInit = false // set stop init to false
        }

        // waits until the VpnServiceOperator is available and attaches the manager to it
        val waitForService = synchronized(controllerThread) {
            try {
                var serviceOperator = controllerThread.vpnServiceOperator
                while (serviceOperator == null) {
                    (controllerThread as java.lang.Object).wait()
                    serviceOperator = controllerThread.vpnServiceOperator
                }
                // Attaches this manager only when none is set, so an already attached manager is
                // kept.
                if (serviceOperator.openVpnManager == null) {
                    serviceOperator.openVpnManager = controllerThread
                }
                true
            } catch (e: InterruptedException) {
                AppLog.error(e)
                false
            }
        }
        if (!waitForService) {
            controllerThread.notifyEvent(
                VpnControllerEventListener.VpnEvent.ERR_OPENVPN_ENV_INIT,
                arrayOf("VpnServiceOperator failed to become available during waitForService()"),
                DebugMessage(
                    DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD,
                    "Could not start service",
                    "OpenVpnManager",
                    "",
                    ""
                )
            )
        }
        else {

            try {
                val ans = controllerThread.waitForDaemon()
                if (!ans) {
                    // Download failed, not due to SSLException
                    controllerThread.notifyEvent(
                        VpnControllerEventListener.VpnEvent.ERR_OPENVPN_ENV_INIT,
                        arrayOf("Downloading VPN binaries failed, not due to SSLException"),
                        DebugMessage(
                            DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD,
                            "Could not start demon",
                            "OpenVpnManager",
                            "",
                            ""
                        )
                    )
                    return
                }
            } catch (e: SSLHandshakeException) {
                // A handshake failure is reported as ERR_SSL, separately from the generic
                // environment error used for a false result.
                controllerThread.notifyEvent(
                    VpnControllerEventListener.VpnEvent.ERR_SSL,
                    null,
                    DebugMessage(
                        DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD,
                        "SSLHandshake error while waiting for demon",
                        "OpenVpnManager",
                        e.toString(),
                        e.message ?: ""
                    )
                )
                return
            }
            try {
                var stopInit: Boolean
                // Read under the lock because another thread may set stopInit while the daemon
                // wait runs. When it is true, the config write and daemon launch are skipped
                // without any event.
                synchronized(controllerThread) { stopInit = controllerThread.stopInit }
                if (!stopInit) {
                    controllerThread.configWriter.writeConfig(
                        openVPNOptions,
                        connectionParams.configOptions,
                        connectionParams.certificate,
                        connectionParams.credentials
                    )
                    // This path has to match the file writeConfig produces, which is android.conf
                    // inside the cache directory.
                    val process = controllerThread.daemon.start(
                        File(
                            controllerThread.configWriter.environment.context.cacheDir.absolutePath +
                                    "/android.conf"
                        )
                    )
                    // The comm thread is handed the started process.
                    controllerThread.commThread.start(process)
                }
            } catch (e: IOException) {
                controllerThread.notifyEvent(
                    VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_START,
                    null,
                    DebugMessage(
                        DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD,
                        "Error while preparing configuration file or starting comm thread",
                        "OpenVpnManager",
                        e.toString(),
                        e.message ?: ""
                    )
                )
                // The error is logged and sent as an event but not rethrown, so the caller gets a
                // normal return.
                AppLog.error(e)
            }
        }

    }

    fun getWireGuardCore(): WireGuardCore {
        return _wireGuardCore.value
    }

    /**
     * message!! throws NullPointerException on null before any listener is called.
     */
    fun notifyListeners(message: String?) {
        listeners.forEach {
            it.onMessage(message!!)
        }
    }

    /**
     * Returns true as soon as g is non-null. Otherwise it reads a without blocking, and a null
     * manager, a null or empty result, or any exception all give false.
     */
    fun hasTunnels(): Boolean {
        val tunnelManager = getWireGuardCore().tunnelManager
        if (tunnelManager?.g != null) {
            return true
        }
        val tunnels = try {
            tunnelManager?.a?.getNow(null)
        } catch (e: Exception) {
            null
        }
        return !tunnels.isNullOrEmpty()
    }
}
