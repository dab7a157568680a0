package com.rallerex.vypervpn.vpncontroller.localvpn;

import com.rallerex.vypervpn.vpncontroller.adblocker.Packet;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Map;

/**
 * Transmission control block: one TCP connection of the local VPN, between the app on the tun
 * side and the SocketChannel that TcpWorker opened to the real server. Kept in a small cache by
 * "destination ip:port:source port".
 */
public final class TCB {
    public final String ipAndPort;
    /** Our side's next sequence number and the acknowledgement we send. */
    public long sequenceNumber;
    public long acknowledgementNumber;
    /** The app's side. */
    public long theirSequenceNumber;
    public long theirAcknowledgementNumber;
    public TCBStatus state;
    /** The app's packet that replies are built from (addresses already swapped). */
    public Packet packet;
    public final SocketChannel channel;
    /** True while the channel is registered for reading data for the app. */
    public boolean isOpen;
    public SelectionKey selectionKey;

    public enum TCBStatus {
        SYN_SENT,
        SYN_RECEIVED,
        ESTABLISHED,
        CLOSE_WAIT,
        LAST_ACK
    }

    private static final LRUCache<String, TCB> cache = new LRUCache<>(50, entry -> {
        try {
            ((TCB) entry.getValue()).channel.close();
        } catch (IOException ignored) {
        }
    });

    public TCB(String ipAndPort, long sequenceNumber, long theirSequenceNumber, long acknowledgementNumber,
               long theirAcknowledgementNumber, SocketChannel channel, Packet packet) {
        this.ipAndPort = ipAndPort;
        this.sequenceNumber = sequenceNumber;
        this.theirSequenceNumber = theirSequenceNumber;
        this.acknowledgementNumber = acknowledgementNumber;
        this.theirAcknowledgementNumber = theirAcknowledgementNumber;
        this.channel = channel;
        this.packet = packet;
    }

    public static TCB get(String ipAndPort) {
        synchronized (cache) {
            return cache.get(ipAndPort);
        }
    }

    public static void put(String ipAndPort, TCB tcb) {
        synchronized (cache) {
            cache.put(ipAndPort, tcb);
        }
    }

    /** Closes the connection's channel and forgets it. */
    public static void close(TCB tcb) {
        try {
            tcb.channel.close();
        } catch (IOException ignored) {
        }
        synchronized (cache) {
            cache.remove(tcb.ipAndPort);
        }
    }

    public static void closeAll() {
        synchronized (cache) {
            Iterator<Map.Entry<String, TCB>> it = cache.entrySet().iterator();
            while (it.hasNext()) {
                try {
                    it.next().getValue().channel.close();
                } catch (IOException ignored) {
                }
                it.remove();
            }
        }
    }
}
