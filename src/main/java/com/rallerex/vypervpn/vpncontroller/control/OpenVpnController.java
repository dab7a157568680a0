/*
 * Starts a VPN connection through an OpenVpnManager that the controller creates and passes itself
 * to. startVpn holds the manager's lock throughout and runs in order: choose the endpoint,
 * restarting a local UDP relay when the protocol is 1; clear the stop flag; wait for the VPN
 * service; and prepare the binaries. Then, unless a stop was requested, it writes the config and
 * starts the daemon and its stdout reader. Each failing step dispatches an error event carrying a
 * DebugMessage and ends the call.
 */
package com.rallerex.vypervpn.vpncontroller.control;

import com.rallerex.vyprvpn.app.Hilt_VpnApplication;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.app.common.logging.Logger;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import openvpn.OpenVpnConfig;
import vpnlog.EventLog;
import vpn.management.OpenVpnManager;
import metrics.Metrics;
import app.vpn.providers.VpnComponentProvider;
import app.vpn.UdpProxyRelay;
import app.vpn.core.DnsBlocker;

import java.io.IOException;
import java.nio.channels.Selector;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

/**
 * This class controls vpn management and delegates connection calls to {@link OpenVpnManager}
 */
public final class OpenVpnController {
    public final OpenVpnManager manager;
    public final Hilt_VpnApplication context;
    public final Lazy lazyOperator;
    public final ArrayList listeners;

    public OpenVpnController(Hilt_VpnApplication context, DnsBlocker operator, OpenVpnManager.Listener settings,
                             EventLog openVpnLogger, Metrics metrics, VyprPreferences vyprPreferences, VpnControllerEventListener listener) {
        // Throws if the operator, logger or preferences argument is null; context, settings,
        // metrics and listener are not checked.
        Intrinsics.checkNotNullParameter(operator, "operator");
        Intrinsics.checkNotNullParameter(openVpnLogger, "openVpnLogger");
        Intrinsics.checkNotNullParameter(vyprPreferences, "vyprPreferences");
        this.context = context;
        // The list starts with the constructor's listener as its only element.
        this.listeners = CollectionsKt.arrayListOf(new VpnControllerEventListener[]{listener});
        this.manager = new OpenVpnManager(context, this, operator, settings, openVpnLogger, metrics);
        // The component provider is not built until lazyOperator is first read.
        this.lazyOperator = LazyKt.lazy(new VpnComponentProvider(this, vyprPreferences, listener, 0));
    }

    public final void startVpn(OpenVpnConfig connectionInfo) {
        OpenVpnManager vpnManager = manager;
        synchronized (vpnManager) {
            vpnManager.connection = connectionInfo;
            String endpoint;
            if (connectionInfo.protocol == 1) {
                // the tunnel goes through the local chameleon proxy
                endpoint = "127.0.0.1 8888";
                // The daemon then connects to the relay on the loopback address, and the relay is
                // given the real host and port below.
                try {
                    // Any existing relay is stopped first: clearing running and waking its
                    // selector lets a blocked select return so the relay loop can see the flag.
                    if (vpnManager.proxyRunning) {
                        UdpProxyRelay netSniffProx = vpnManager.proxy;
                        if (netSniffProx != null) {
                            Logger.instance.log("StopProxy", new Object[0]);
                            netSniffProx.running = false;
                            Selector selector = netSniffProx.selector;
                            if (selector != null) {
                                selector.wakeup();
                            }
                        }
                    }
                    // Polls proxyRunning up to 200 times at 50 ms, about 10 seconds, then carries
                    // on even if it is still set. An interrupt is logged and the wait continues.
                    for (int i = 0; vpnManager.proxyRunning && i < 200; i++) {
                        try {
                            Logger.instance.log("wait for proxy stop", new Object[0]);
                            Thread.sleep(50L);
                        } catch (InterruptedException exception) {
                            Logger.logException(exception);
                        }
                    }
                    vpnManager.proxyCallback = vpnManager;
                    // Its result is ignored here; the check that can fail the start comes after
                    // the endpoint is chosen.
                    vpnManager.waitForVpnService();
                    vpnManager.proxy = new UdpProxyRelay(connectionInfo.host, connectionInfo.port,
                            vpnManager.vpnServiceOperator, connectionInfo.serverType, vpnManager.proxyCallback);
                    new Thread(vpnManager.proxy).start();
                    vpnManager.proxyRunning = true;
                } catch (IOException exception) {
                    Logger.instance.log("Error initializing chameleon proxy", new Object[0]);
                    String message = exception.getMessage();
                    // A null message becomes an empty string so the DebugMessage always gets text,
                    // and the later catch blocks do the same.
                    if (message == null) {
                        message = "";
                    }
                    vpnManager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_ENV_INIT, null,
                            new DebugMessage(DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD,
                                    "Error initializing chameleon proxy",
                                    "OpenVpnManager",
                                    exception.toString(),
                                    message));
                    return;
                }
            } else {
                endpoint = connectionInfo.host + " " + connectionInfo.port;
            }
            // Reentrant: this thread already holds the manager's lock, so this block adds no
            // exclusion.
            synchronized (vpnManager) {
                vpnManager.stopRequested = false;
            }
            if (!vpnManager.waitForVpnService()) {
                vpnManager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_ENV_INIT,
                        new Object[]{"VpnServiceOperator failed to become available during waitForService()"},
                        new DebugMessage(DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD, "Could not start service", "OpenVpnManager", "", ""));
            } else {
                try {
                    // False means the binaries could not be prepared for a reason other than an
                    // SSL handshake failure. That failure arrives as an exception and is reported
                    // as ERR_SSL instead.
                    if (!vpnManager.prepareBinaries()) {
                        vpnManager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_ENV_INIT,
                                new Object[]{"Downloading VPN binaries failed, not due to SSLException"},
                                new DebugMessage(DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD, "Could not start demon", "OpenVpnManager", "", ""));
                        return;
                    }
                } catch (SSLHandshakeException sslException) {
                    String message = sslException.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    vpnManager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_SSL, null,
                            new DebugMessage(DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD,
                                    "SSLHandshake error while waiting for demon",
                                    "OpenVpnManager",
                                    sslException.toString(),
                                    message));
                    return;
                }
                try {
                    boolean stopRequested;
                    synchronized (vpnManager) {
                        // Re-read so that a stop recorded after the flag was cleared skips
                        // starting the daemon, with no error event.
                        stopRequested = vpnManager.stopRequested;
                    }
                    if (!stopRequested) {
                        // A null MTU is passed when the default MTU is in use.
                        vpnManager.managementCallback.writeConfig(endpoint, connectionInfo.hostname,
                                connectionInfo.mtuTest, connectionInfo.defaultMtu ? null : connectionInfo.mtu);
                        // The config is written first because the daemon is launched with that
                        // config file.
                        Process process = vpnManager.daemon.startProcess(vpnManager.managementCallback.getConfigFile());
                        vpnManager.streams.startStdoutReader(process);
                    }
                } catch (IOException ioException) {
                    String message = ioException.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    // Failures here are both dispatched as ERR_OPENVPN_DEMON_START and logged.
                    vpnManager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_START, null,
                            new DebugMessage(DebugMessage.Message.SYSTEM_EXTENSION_FAILED_TO_LOAD,
                                    "Error while preparing configuration file or starting comm thread",
                                    "OpenVpnManager",
                                    ioException.toString(),
                                    message));
                    Logger.logException(ioException);
                }
            }
        }
    }
}
