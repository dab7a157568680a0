package com.rallerex.vyprvpn.app.service.vpn.proxy;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.vpn.openvpn.operators.VpnServiceOperator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public class UDPProxyNew implements Runnable {
    static final String TAG = "UDPProxyNew == ";

    /**
     * Base size of the receive buffers; the server-side buffers add maxExtraBytes() on top.
     */
    public final static int MAX_PACKET_SIZE = 4096;
    /**
     * Milliseconds that select() waits per pass, which bounds how long an idle loop sleeps.
     */
    public final static int TIMEOUT = 2000;
    public final static boolean DEBUG = false;

    /*
     *
     * Operating status of the proxy server.
     */
    private volatile boolean mWorking = true;
    private String mRemoteAddress;
    private int mRemotePort;
    private int mProxyPort;

    /*
     *
     * Used to protect the server socket so its traffic bypasses the VPN tunnel
     */
    private VpnServiceOperator mServiceOperator;
    private ProxyStopObserverInterface stopCallback;
    /**
     * Set before protect() so that the protect call happens at most once per instance.
     */
    private boolean socketProtected;

    // server socket (connected to the server)
    private DatagramChannel serverChannel = null;
    // client socket (bound to the local proxy port)
    private DatagramChannel clientChannel = null;

    /**
     * Its init() is called at the start of run(), before any packet call.
     */
    ObfuscatorJni obfuscatorJni = new ObfuscatorJni();

    ByteBuffer serverBuffer = ByteBuffer.allocateDirect(MAX_PACKET_SIZE + obfuscatorJni.maxExtraBytes());
    ByteBuffer clientBuffer = ByteBuffer.allocateDirect(MAX_PACKET_SIZE);
    ByteBuffer serverBufferDeobfuscated = ByteBuffer.allocateDirect(MAX_PACKET_SIZE + obfuscatorJni.maxExtraBytes());
    ByteBuffer clientBufferObfuscated = ByteBuffer.allocateDirect(MAX_PACKET_SIZE);
    /**
     * It is used only to sleep between polls; reads happen on every pass whatever keys are
     * selected.
     */
    Selector selector = null;

    /*
     *
     * Callback invoked when the proxy has stopped
     */
    public interface ProxyStopObserverInterface {
        void proxyStopped();
    }

    public UDPProxyNew(String remoteAddr, int remotePort, int proxyPort, VpnServiceOperator serviceOperator) throws UnknownHostException {
        mProxyPort = proxyPort;
        mRemotePort = remotePort;
        mRemoteAddress = remoteAddr;
        mServiceOperator = serviceOperator;
        this.socketProtected = false;
    }

    /**
     * Same as the other constructor but also stores an observer that run() calls when it finishes.
     */
    public UDPProxyNew(String remoteAddr, int remotePort, int proxyPort, VpnServiceOperator serviceOperator, ProxyStopObserverInterface stopObserver) throws UnknownHostException {
        mProxyPort = proxyPort;
        mRemotePort = remotePort;
        mRemoteAddress = remoteAddr;
        mServiceOperator = serviceOperator;
        this.socketProtected = false;
        stopCallback = stopObserver;
    }

    /**
     * May be called from another thread; mWorking is volatile so the loop sees it. The wakeup cuts
     * short a select() that could otherwise wait up to TIMEOUT.
     */
    public void stopThread() {
        Logger.d(TAG, "StopProxy");
        mWorking = false;

        //wake selector, or it wont stop
        if (selector != null)
            selector.wakeup();
    }

    /**
     * Empty, so its calls below have no effect.
     */
    private static void printBuffer(ByteBuffer buf, String description) {
    }

    @Override
    public void run() {
        InetSocketAddress localUDP, remoteUDP;
        /*
         Resolve the remote server address.
         */
        remoteUDP = null;
        // If the name does not resolve, the error is only logged and remoteUDP stays null for the
        // connect below.
        try {
            InetAddress ia = InetAddress.getByName(mRemoteAddress);
            remoteUDP = new InetSocketAddress(ia, mRemotePort);
        } catch (UnknownHostException e) {
            Logger.printStackTrace(e);
        }

        // The most recent client source address; replies go only there, so one client is served at
        // a time.
        InetSocketAddress allClients = null;
        // number of bytes read from the server
        int serverBytes = 0;

        obfuscatorJni.init();

        try {
            // open the server socket
            serverChannel = DatagramChannel.open();
            serverChannel.configureBlocking(false);
            // Connecting ties the channel to the server, which lets it use read() below.
            serverChannel.connect(remoteUDP);

            //open the client side
            localUDP = new InetSocketAddress("127.0.0.1", mProxyPort);
            clientChannel = DatagramChannel.open();
            // Bound to loopback, so only local processes can reach the proxy.
            clientChannel.socket().bind(localUDP);
            clientChannel.configureBlocking(false);

            //socket needs to be protected so it wont go over the vpn tunnel
            if (!socketProtected) {
                socketProtected = true;
                // protect() must happen before traffic flows, or the server packets would loop
                // back into the tunnel.
                mServiceOperator.protect(serverChannel.socket());
            }

            try {
                selector = Selector.open();
                serverChannel.register(selector, SelectionKey.OP_READ);
                clientChannel.register(selector, SelectionKey.OP_READ);
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }
        } catch (Exception e) {
            // On any setup failure, both channels are closed, the observer is told and the loop
            // never runs.
            Logger.printStackTrace(e);
            try {
                if (serverChannel != null)
                    serverChannel.close();
            } catch (IOException ce) {
                Logger.printStackTrace(ce);
            }
            try {
                if (clientChannel != null)
                    clientChannel.close();
            } catch (IOException ce) {
                Logger.printStackTrace(ce);
            }
            if (stopCallback != null)
                stopCallback.proxyStopped();
            return;
        }


        while (mWorking) {

            InetSocketAddress tempClientAddr = null;
            try {
                // Both channels are non-blocking: receive() returns null when no client datagram
                // is waiting, and read() returns 0 when nothing came from the server.
                clientBuffer.clear();
                tempClientAddr = (InetSocketAddress) clientChannel.receive(clientBuffer);
                clientBuffer.flip();

                serverBuffer.clear();
                serverBytes = serverChannel.read(serverBuffer);
                serverBuffer.flip();
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }

            // Handle client communication
            if (tempClientAddr != null) {
                // Remembered so that server replies can be sent back to this sender.
                allClients = tempClientAddr;

                printBuffer(clientBuffer, "Client");

                //obfuscate
                int encryptedByteCount = obfuscatorJni.obfuscatePacket(clientBuffer, clientBuffer.limit(), clientBufferObfuscated);
                // Over-long output is only logged; the packet is still sent.
                if (encryptedByteCount > 1500) {
                    Logger.e(TAG, "Obfuscated packet too long: " + encryptedByteCount + " Original size: " + clientBuffer.limit());
                }

                if (encryptedByteCount > 0) {
                    // Limit and position are set from the returned count so that send() sends
                    // exactly those bytes from the start.
                    clientBufferObfuscated.limit(encryptedByteCount);
                    clientBufferObfuscated.position(0);

                    printBuffer(clientBufferObfuscated, "Obfuscated");

                    try {
                        serverChannel.send(clientBufferObfuscated, remoteUDP);
                    } catch (IOException e) {
                        Logger.printStackTrace(e);
                    }
                }
            }
            // Handle server side communication
            if (serverBytes > 0) {
                // Mirrors the client path: only a positive count leads to a reply to allClients.
                int decryptedByteCount = obfuscatorJni.deobfuscatePacket(serverBuffer, serverBuffer.limit(), serverBufferDeobfuscated);
                if (decryptedByteCount > 0) {
                    serverBufferDeobfuscated.limit(decryptedByteCount);
                    serverBufferDeobfuscated.position(0);

                    printBuffer(serverBufferDeobfuscated, "serverBufferDeobfuscated");

                    try {
                        clientChannel.send(serverBufferDeobfuscated, allClients);
                    } catch (IOException e) {
                        Logger.printStackTrace(e);
                    }
                }

            }

            try {
                // Wait for incoming data or until the timeout expires
                selector.select(TIMEOUT);
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }
        }

        // After the program ends, the channel is closed.
        try {
            Logger.d(TAG, "close channels");
            serverChannel.close();
            clientChannel.close();

            // The observer is called only if both closes succeed; an IOException from close skips
            // it.
            if (stopCallback != null)
                stopCallback.proxyStopped();
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }

        // The selector is closed last, after the channels registered with it.
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }
        }
    }
}
