package com.rallerex.vyprvpn.app.service.vpn.localvpn;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Patterns;

import com.rallerex.vyprvpn.app.R;

import client.core.main.app.service.vpn.tunnel.Packet;
import client.core.main.app.service.vpn.proxy.BufferPool;
import client.core.main.app.service.vpn.proxy.TcpResponseWorker;
import client.core.main.app.service.vpn.proxy.TcpWorker;
import client.core.main.app.service.vpn.proxy.UdpResponseWorker;
import client.core.main.app.service.vpn.proxy.UdpWorker;
import client.core.main.app.service.vpn.errors.ErrorCodes;
import client.core.main.app.service.vpn.model.VpnProfile;
import client.core.main.app.service.vpn.model.options.Settings;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.Selector;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import util.net.NetworkUtils;
import x.a.a.c;

/**
 * Local VPN service used for the content filter and kill switch features.
 */
public class LocalVpnServiceOperator extends VpnService {

    /**
     * Worker handles are static, so a second service instance overwrites the first one's handles;
     * interruptWorkers and PacketPump read these same fields.
     */
    public static Thread tcpThread;
    public static Thread udpThread;
    public static Thread tcpResponseThread;
    public static Thread udpResponseThread;
    public static Thread tunnelThread;
    /**
     * Handed to UdpResponseWorker when startVpn runs, so it must be set through setSettings
     * beforehand.
     */
    public Settings settings;
    /**
     * Must be set via setErrorReporter before establishInterface or sendDisconnectMessage runs,
     * since both use it for statistics, context and error reports.
     */
    public VpnProfile errorReporter;
    /**
     * Target of the stop requests sent by sendDisconnectMessage.
     */
    public Messenger messenger;
    /**
     * Non-null while an interface is established; establishInterface does nothing while it is set,
     * and closeTunnel resets it to null so a new interface can be built.
     */
    public ParcelFileDescriptor tunnelDescriptor = null;

    /**
     * Empties the shared buffer pool and closes the interface descriptor; if close throws, the
     * IOException is only logged and the field keeps its old value.
     */
    public final void closeTunnel() {
        BufferPool.pool.clear();
        try {
            if (tunnelDescriptor != null) {
                tunnelDescriptor.close();
                tunnelDescriptor = null;
            }
        } catch (IOException e) {
            c.b(e);
        }
    }

    /**
     * Establishes the content blocker interface and starts the proxy threads only if that produced
     * a descriptor; if establishment failed, the error was already reported and this returns
     * without starting anything.
     */
    public void startVpn(Set<String> dns) {
        establishInterface(dns, ConnectionMode.CONTENT_BLOCKER);
        if (tunnelDescriptor != null) {
            try {
                // One selector per protocol, shared by that protocol's request worker and its
                // response worker.
                Selector udpSelector = Selector.open();
                Selector tcpSelector = Selector.open();
                ConcurrentLinkedQueue<Packet> deviceToNetworkUDPQueue = new ConcurrentLinkedQueue<>();
                ConcurrentLinkedQueue<Packet> deviceToNetworkTCPQueue = new ConcurrentLinkedQueue<>();
                // A single return queue is filled by both response workers and drained by
                // PacketPump, which writes each buffer to the interface.
                ConcurrentLinkedQueue<ByteBuffer> networkToDeviceQueue = new ConcurrentLinkedQueue<>();
                tcpThread = new TcpWorker(deviceToNetworkTCPQueue, networkToDeviceQueue, tcpSelector, this);
                tcpResponseThread = new TcpResponseWorker(networkToDeviceQueue, tcpSelector);
                udpThread = new UdpWorker(deviceToNetworkUDPQueue, udpSelector, this);
                udpResponseThread = new UdpResponseWorker(networkToDeviceQueue, udpSelector, settings);
                tunnelThread = new Thread(new PacketPump(tunnelDescriptor.getFileDescriptor(),
                        deviceToNetworkUDPQueue, deviceToNetworkTCPQueue, networkToDeviceQueue));
                // The pump starts last, after all four workers, so no packet is read from the
                // interface before every worker thread has been started.
                udpResponseThread.start();
                udpThread.start();
                tcpResponseThread.start();
                tcpThread.start();
                tunnelThread.start();
            } catch (IOException e) {
                // Any failure while wiring the threads reports the same creation error and closes
                // the descriptor, so traffic stops being captured.
                errorReporter.reportError(ErrorCodes.ErrorCode.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE, null, null);
                c.b("IO Error starting Local VPN Service");
                closeTunnel();

            } catch (Exception e) {
                errorReporter.reportError(ErrorCodes.ErrorCode.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE, null, null);
                c.b("Error starting Local VPN Service");
                closeTunnel();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent,
                              @SuppressWarnings("unused") int flags,
                              @SuppressWarnings("unused") int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Each bind gets a new binder that holds this service only through a weak reference.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Workers are interrupted before the descriptor closes; PacketPump checks the interrupt
        // flag on every pass, and its sleep throws InterruptedException, ending its loop.
        interruptWorkers();
        closeTunnel();
        c.c("Stopped");
    }

    /**
     * Asks the bound client to stop this service: VpnService.prepare returns null while VPN
     * consent is held, which sends message what 2, otherwise what 1; both use arg1 1, and a
     * RemoteException is only logged.
     */
    public void sendDisconnectMessage() {
        Intent intent = VpnService.prepare(errorReporter.context);
        if (intent == null) {
            try {
                messenger.send(Message.obtain(null, 2, 1, 0));
            } catch (RemoteException e) {
                c.b("Remote Exception in stopping LocalVpnService by SYSTEM_DISCONNECT_EVENT");
            }
        } else {
            try {
                messenger.send(Message.obtain(null, 1, 1, 0));
            } catch (RemoteException e) {
                c.b("Remote Exception in stopping LocalVpnService by SYSTEM_DISCONNECT_EVENT");
            }
        }

    }

    /**
     * Builds the interface only when none exists, so repeated calls keep the first descriptor. On
     * any failure, including a null from establish, it reports
     * LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE and leaves tunnelDescriptor null.
     */
    public final void establishInterface(Set<String> dnsAddresses, ConnectionMode connectionMode) {
        try {
            if (tunnelDescriptor == null) {
                Builder builder = new Builder();
                // Counters start from zero for each new interface.
                errorReporter.statistics.reset();
                builder.addAddress("10.0.0.1", 24);
                builder.addRoute("0.0.0.0", 0);
                InetAddress localAddress = NetworkUtils.getLocalAddress();
                if (localAddress != null) {
                    String ipAddr = localAddress.getHostAddress();
                    Pattern addressPattern = Patterns.IP_ADDRESS;
                    String subnet = null;
                    if (addressPattern.matcher(ipAddr).matches()) {
                        subnet = ipAddr.substring(0, ipAddr.lastIndexOf('.')) + ".0";
                    }

                    c.a(subnet);
                    if (subnet != null) {
                        builder.addRoute(subnet, 24);
                    }
                }
                // add dns servers above API 19
                if (connectionMode == ConnectionMode.CONTENT_BLOCKER && Build.VERSION.SDK_INT > 19) {
                    //Iterate through all DNS entries & add them to DNS list in the builder
                    for (String dns : dnsAddresses) {
                        c.a("adding DNS %s", dns);
                        builder.addDnsServer(dns);
                    }
                }
                // The session label shown by the system follows the mode; the app name is used
                // only for a mode that matches neither branch.
                String sessionName = getString(R.string.app_name);
                if (connectionMode == ConnectionMode.KILL_SWITCH) {
                    sessionName = getString(R.string.main_settings_kill_switch_label);
                } else if (connectionMode == ConnectionMode.CONTENT_BLOCKER) {
                    sessionName = getString(R.string.settings_content_filter_title);
                }
                // No configure intent is set; establish returns null when the app is not prepared
                // for VPN, and that case is reported below without throwing.
                tunnelDescriptor = builder.setSession(sessionName).setConfigureIntent(null).establish();
                if (tunnelDescriptor == null) {
                    errorReporter.reportError(ErrorCodes.ErrorCode.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE, null, null);
                }
            }
        } catch (Exception e) {
            c.a(e, "Error in local vpn create %s", e.getMessage());
            errorReporter.reportError(ErrorCodes.ErrorCode.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE, null, null);
        }
    }

    /**
     * Same teardown as onDestroy but leaves the service alive, so a later establishInterface can
     * build a new interface.
     */
    public void stop() {
        interruptWorkers();
        closeTunnel();
        c.c("Stopped");
    }

    /**
     * Interrupts each non-null worker handle, tunnel pump first; the handles themselves are left
     * in place.
     */
    private static void interruptWorkers() {
        Thread[] threads = {tunnelThread, tcpThread, tcpResponseThread, udpThread, udpResponseThread};
        for (Thread thread : threads) {
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    /**
     * Only the first profile is kept; later calls are ignored.
     */
    public void setErrorReporter(VpnProfile profile) {
        if (errorReporter == null) {
            errorReporter = profile;
        }
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Kill switch mode adds no DNS servers and starts no workers, so this class forwards none of
     * the captured traffic.
     */
    public void establishKillSwitch(Set<String> dnsAddresses) {
        establishInterface(dnsAddresses, ConnectionMode.KILL_SWITCH);
    }

    public enum ConnectionMode {
        KILL_SWITCH,
        CONTENT_BLOCKER
    }

    /**
     * The weak reference lets the service be collected while a client still holds the binder.
     */
    public static class ServiceBinder extends Binder {
        public WeakReference<LocalVpnServiceOperator> serviceRef;

        public ServiceBinder(LocalVpnServiceOperator service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // LAST_CALL_TRANSACTION is treated as a stop request and triggers
            // sendDisconnectMessage; every other code goes to the default Binder handling.
            if (code == IBinder.LAST_CALL_TRANSACTION) {
                LocalVpnServiceOperator service = serviceRef.get();
                service.sendDisconnectMessage();

                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Moves packets between the interface descriptor and the queues on one thread, doing one read
     * and at most one write per pass.
     */
    public static class PacketPump implements Runnable {

        public FileDescriptor vpnFileDescriptor;
        public ConcurrentLinkedQueue<Packet> deviceToNetworkUDPQueue;
        public ConcurrentLinkedQueue<Packet> deviceToNetworkTCPQueue;
        public ConcurrentLinkedQueue<ByteBuffer> networkToDeviceQueue;


        public PacketPump(FileDescriptor vpnFileDescriptor, ConcurrentLinkedQueue<Packet> deviceToNetworkUDPQueue,
                   ConcurrentLinkedQueue<Packet> deviceToNetworkTCPQueue, ConcurrentLinkedQueue<ByteBuffer> networkToDeviceQueue) {
            this.vpnFileDescriptor = vpnFileDescriptor;
            this.deviceToNetworkUDPQueue = deviceToNetworkUDPQueue;
            this.deviceToNetworkTCPQueue = deviceToNetworkTCPQueue;
            this.networkToDeviceQueue = networkToDeviceQueue;
        }

        @Override
        public void run() {
            FileChannel vpnInput = new FileInputStream(vpnFileDescriptor).getChannel();
            FileChannel vpnOutput = new FileOutputStream(vpnFileDescriptor).getChannel();
            try {

                ByteBuffer bufferToNetwork = null;
                // True when the last buffer was handed to a queue, so a fresh pooled buffer is
                // needed; false lets the same buffer be cleared and reused. Starting at true
                // acquires the first buffer.
                boolean dataSent = true;
                boolean dataReceived;
                while (!Thread.interrupted()) {
                    if (dataSent) {
                        bufferToNetwork = BufferPool.acquire();
                    } else {
                        ((Buffer) bufferToNetwork).clear();
                    }
                    // A count of zero or less means no packet arrived; the buffer is kept and
                    // cleared on the next pass.
                    int readBytes = vpnInput.read(bufferToNetwork);
                    if (readBytes > 0) {
                        dataSent = true;
                        ((Buffer) bufferToNetwork).flip();
                        // After the flip the buffer covers just the bytes read; Packet parses it,
                        // and the queued packet keeps that buffer.
                        Packet packet = new Packet(bufferToNetwork);
                        if (packet.isUdp) {
                            c.a("UDP packet");
                            // A worker is started here only if it has never been started, because
                            // start may run just once per Thread object.
                            if (udpThread.getState() == Thread.State.NEW) {
                                udpThread.start();
                            }
                            deviceToNetworkUDPQueue.offer(packet);
                        } else if (packet.isTcp) {
                            c.a("TCP packet");
                            if (tcpThread.getState() == Thread.State.NEW) {
                                tcpThread.start();
                            }
                            deviceToNetworkTCPQueue.offer(packet);
                        } else {
                            // Packets that are neither UDP nor TCP are dropped, and dataSent false
                            // lets their buffer be reused.
                            c.a("Unknown Output packet");
                            dataSent = false;
                        }
                    } else {
                        dataSent = false;
                    }

                    // At most one return buffer is written per pass; flip exposes the bytes from
                    // zero to its current position, and the loop repeats write until partial
                    // writes have sent them all.
                    ByteBuffer bufferFromNetwork = networkToDeviceQueue.poll();
                    if (bufferFromNetwork != null) {
                        ((Buffer) bufferFromNetwork).flip();
                        while (bufferFromNetwork.hasRemaining()) {
                            vpnOutput.write(bufferFromNetwork);
                        }
                        dataReceived = true;
                        // The buffer goes back to the pool only after it has been fully written.
                        BufferPool.release(bufferFromNetwork);
                    } else {
                        dataReceived = false;
                    }

                    // TODO: Sleep-looping is not very battery-friendly, consider blocking instead
                    if (!dataSent && !dataReceived) {
                        // Backs off 10 ms only when neither direction moved data; an interrupt
                        // during the sleep throws and ends the loop.
                        Thread.sleep(10);
                    }
                }
            } catch (InterruptedException e) {
                c.c("Stopping");
            } catch (IOException e) {
                // An IOException, for example from reading a descriptor that closeTunnel has
                // closed, also ends the pump.
                c.b(e, e.toString());
            } finally {
                // Both channels wrap the same descriptor; errors on close are ignored.
                try {
                    vpnInput.close();
                } catch (IOException e) {
                    // no action
                }
                try {
                    vpnOutput.close();
                } catch (IOException e) {
                    // no action
                }
            }
        }
    }

}
