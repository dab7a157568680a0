package vpn.management;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import app.vpn.UdpProxyRelay;
import app.vpn.core.CommOperator;
import app.vpn.core.DnsBlocker;
import app.vpn.core.OpenVpnLauncher;
import app.vpn.core.VpnConfigWriter;

import com.rallerex.vypervpn.vpncontroller.control.OpenVpnController;
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vypervpn.vpncontroller.localvpn.LocalVpnServiceOperator;
import com.rallerex.vypervpn.vpncontroller.openvpn.operators.VpnServiceOperator;
import com.rallerex.vyprvpn.app.Hilt_VpnApplication;
import com.rallerex.vyprvpn.app.common.logging.Logger;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import metrics.Metrics;
import openvpn.OpenVpnConfig;
import openvpn.reaction.ReactionFactory;
import output.OutputBuffer;
import vpnlog.EventLog;
import vpnlog.LogEntry;

/**
 * Drives one OpenVPN process: binds the VpnServiceOperator, writes the config, starts the process,
 * reads its stdout and management socket, turns each management line into a reaction, keeps the
 * tun settings the process pushes and passes the events to the controller's listeners.
 */
public final class OpenVpnManager implements UdpProxyRelay.ProxyListener {

    /**
     * What the app tells the manager and hears from it (BusinessLogicVpn).
     */
    public interface Listener {
        String mixpanelDescription();

        void onOpenVpnLog(String message);

        String getContentFilterTitle();

        String appName();
    }

    /**
     * Byte counts of the current session, reset on every authentication.
     */
    public static final class StatusStats {
        public long bytesIn;
        public long bytesOut;

        public void reset() {
            bytesIn = 0;
            bytesOut = 0;
        }
    }

    public final Hilt_VpnApplication application;
    public final OpenVpnController controller;
    public final DnsBlocker vpnConfig;
    public final Listener settings;
    public final EventLog openVpnLogger;
    public final Metrics metrics;

    public final VpnConfigWriter managementCallback = new VpnConfigWriter();
    public final OpenVpnLauncher daemon;
    public final CommOperator streams = new CommOperator();
    public OutputBuffer outputBuffer = new OutputBuffer();
    public final StatusStats statusStats = new StatusStats();

    public OpenVpnConfig connection;
    public volatile VpnServiceOperator vpnServiceOperator;
    /** The kill switch's and content blocker's local VPN service, once bound. */
    public volatile LocalVpnServiceOperator localVpnOperator;
    public boolean stopRequested;
    public volatile boolean proxyRunning;
    public UdpProxyRelay proxy;
    public UdpProxyRelay.ProxyListener proxyCallback;
    public volatile boolean connected;
    public int retryCount;

    // The tun settings pushed by the process (see VpnServiceOperator.openTunnel)
    public String localIp;
    public String netmask;
    /** IPv6 address and, in dnsServer, its prefix length. */
    public String remoteIp;
    public String dnsServer;
    public int mtu = 1500;
    public final List<String[]> routes = new ArrayList<>();
    /** IPv6 routes. */
    public final List<String[]> dnsServers = new ArrayList<>();
    /** DNS servers. */
    public final List<String> searchDomains = new ArrayList<>();
    /** DNS search domains. */
    public final List<String> excludedRoutes = new ArrayList<>();

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            vpnServiceOperator = ((VpnServiceOperator.VpnBinder) service).operatorRef.get();
            synchronized (OpenVpnManager.this) {
                OpenVpnManager.this.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public final ServiceConnection localServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            localVpnOperator = ((LocalVpnServiceOperator.VpnBinder) service).serviceRef.get();
            synchronized (OpenVpnManager.this) {
                OpenVpnManager.this.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public OpenVpnManager(Hilt_VpnApplication application, OpenVpnController controller, DnsBlocker vpnConfig,
                          Listener settings, EventLog openVpnLogger, Metrics metrics) {
        this.application = application;
        this.controller = controller;
        this.vpnConfig = vpnConfig;
        this.settings = settings;
        this.openVpnLogger = openVpnLogger;
        this.metrics = metrics;
        this.managementCallback.controller = this;
        this.daemon = new OpenVpnLauncher(this);
        streams.callback = this;
        streams.stdoutThread = streams.new CommThread();
        streams.stdoutThread.start();
        streams.socketThread = streams.new CommThread();
        streams.socketThread.start();
        // Flag 1 is BIND_AUTO_CREATE.
        application.bindService(new Intent(application, VpnServiceOperator.class), serviceConnection, 1);
        application.bindService(new Intent(application, LocalVpnServiceOperator.class), localServiceConnection, 1);
    }

    /**
     * Waits until the VpnServiceOperator is bound and attaches this manager to it. False only if
     * the waiting thread is interrupted.
     */
    public boolean waitForVpnService() {
        synchronized (this) {
            try {
                while (vpnServiceOperator == null) {
                    wait();
                }
                vpnServiceOperator.config = this;
                return true;
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        }
        return false;
    }

    /**
     * Waits until the LocalVpnServiceOperator is bound and attaches this manager and its DNS
     * blocker to it. False only if the waiting thread is interrupted.
     */
    public boolean waitForLocalService() {
        synchronized (this) {
            try {
                while (localVpnOperator == null) {
                    wait();
                }
                localVpnOperator.controller = this;
                localVpnOperator.adFilter = vpnConfig;
                return true;
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        }
        return false;
    }

    /**
     * From API 28 the executable comes installed in the native library directory; before, it and
     * its libraries are copied out of the APK into the code cache.
     */
    public boolean prepareBinaries() throws SSLHandshakeException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new File(application.getApplicationInfo().nativeLibraryDir, OpenVpnLauncher.NATIVE_LIBS[0]).exists();
        }
        try {
            for (int i = 0; i < OpenVpnLauncher.NATIVE_LIBS.length; i++) {
                File target = new File(application.getCodeCacheDir(), OpenVpnLauncher.MINIVPN_LIBS[i]);
                if (!target.exists() && !OpenVpnLauncher.extractLibrary(application, OpenVpnLauncher.NATIVE_LIBS[i], target)) {
                    return false;
                }
                target.setExecutable(true);
            }
            return true;
        } catch (IOException e) {
            Logger.logException(e);
            return false;
        }
    }

    public synchronized boolean isRunning() {
        Process process = daemon.process;
        return process != null && process.isAlive();
    }

    /**
     * Asks the process to exit, stops reading it, closes the tun and reports the disconnect.
     */
    public void stop() {
        synchronized (this) {
            stopRequested = true;
        }
        try {
            if (streams.socketWriter != null) {
                sendCommand("signal SIGINT\n");
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
        // The process ends on its own after SIGINT, as the real daemon does: the caller goes on
        // (BusinessLogicUi.disconnect moves the state to DISCONNECTING) and the disconnected event
        // follows once it has exited.
        Process process = daemon.process;
        new Thread(() -> {
            if (process != null) {
                try {
                    if (!process.waitFor(3, java.util.concurrent.TimeUnit.SECONDS)) {
                        process.destroy();
                    }
                } catch (InterruptedException e) {
                    process.destroy();
                }
            }
            reset();
            if (proxy != null) {
                proxy.running = false;
            }
            dispatchEvent(VpnControllerEventListener.VpnEvent.OK_STATE_DISCONNECTED, null, null);
        }, "openvpn-stop").start();
    }

    /**
     * Stops both readers, kills the process, closes the tun and clears the pushed settings.
     */
    public synchronized void reset() {
        synchronized (streams.stdoutThread) {
            streams.stdoutThread.task = null;
        }
        synchronized (streams.socketThread) {
            streams.socketThread.task = null;
        }
        try {
            if (streams.socket != null) {
                streams.socket.close();
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
        streams.socket = null;
        streams.socketWriter = null;
        if (daemon.process != null) {
            daemon.process.destroy();
        }
        VpnServiceOperator operator = vpnServiceOperator;
        if (operator != null && operator.tunInterface != null) {
            try {
                operator.tunInterface.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
            operator.tunInterface = null;
        }
        localIp = null;
        netmask = null;
        remoteIp = null;
        dnsServer = null;
        mtu = 1500;
        routes.clear();
        dnsServers.clear();
        searchDomains.clear();
        excludedRoutes.clear();
        connected = false;
        retryCount = 0;
    }

    /**
     * Writes one command to the management socket.
     */
    public void sendCommand(String command) throws IOException {
        synchronized (streams) {
            if (streams.socketWriter == null) {
                throw new IOException("management socket not connected");
            }
            streams.socketWriter.write(command);
            streams.socketWriter.flush();
        }
    }

    /**
     * Sends a descriptor (the tun) with the next command over the management socket.
     */
    public void sendFileDescriptor(FileDescriptor fd) {
        streams.socket.setFileDescriptorsForSend(new FileDescriptor[]{fd});
    }

    /**
     * Opens the tun with the pushed settings.
     */
    public ParcelFileDescriptor openTunnel() {
        return vpnServiceOperator.openTunnel();
    }

    /**
     * Protects a socket of the process from the VPN, except in Chameleon mode where the relay
     * protects its own.
     */
    public void protect(FileDescriptor fd) throws ReflectiveOperationException {
        if (connection != null && connection.protocol == 1) {
            return;
        }
        int raw = (Integer) FileDescriptor.class.getDeclaredMethod("getInt$").invoke(fd);
        vpnServiceOperator.protect(raw);
    }

    /**
     * A line of the process's stdout: kept, logged and looked at for the management socket.
     */
    public void handleOutputLine(String line) {
        outputBuffer.content.append(line).append('\n');
        log("stdout", line);
        ReactionFactory.create(this, line, null).react();
    }

    /**
     * A line from the management socket, with any descriptors that came with it.
     */
    public void handleInboundMessage(String line, FileDescriptor[] fds) {
        log("socket", line);
        ReactionFactory.create(this, line, fds).react();
    }

    public void log(String outputType, String line) {
        if (settings != null) {
            settings.onOpenVpnLog(line);
        }
        openVpnLogger.logOpenVpnEvent(new LogEntry(System.currentTimeMillis(), outputType, line, 0));
    }

    /**
     * Keeps the manager's own state in step with the event, then tells the controller's
     * listeners. While a stop is under way the broken streams are not reported as errors.
     */
    public void dispatchEvent(VpnControllerEventListener.VpnEvent event, Object[] args, DebugMessage message) {
        switch (event) {
            case ERR_OPENVPN_DEMON_COMMUNICATION:
                synchronized (this) {
                    if (stopRequested) {
                        return;
                    }
                }
                reset();
                break;
            case OK_STATE_CONNECTED:
                connected = true;
                break;
            case OK_OPENVPN_STATE_AUTH:
                if (metrics != null) {
                    metrics.startAuthenticating();
                }
                break;
            case ERR_TLS:
            case ERR_DISCONNECTED:
                retryCount++;
                break;
            case OK_BYTECOUNT_UPDATE:
                statusStats.bytesIn = (Long) args[0];
                statusStats.bytesOut = (Long) args[1];
                break;
            default:
                break;
        }
        for (Object listener : controller.listeners) {
            ((VpnControllerEventListener) listener).onVpnEvent(event, args, message);
        }
    }
}
