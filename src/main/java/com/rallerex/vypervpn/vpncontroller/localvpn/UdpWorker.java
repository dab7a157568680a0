/*
 * Runs one thread that polls UDP packets, finds or opens the connected channel for each
 * destination address, destination port and source port, writes the datagram, and returns the
 * packet's buffer to BufferPool. Only the first packet for a key has its addresses swapped and is
 * attached to the channel's selection key, and later packets for that key are only written. When
 * the loop ends, every cached channel is closed and the cache is emptied.
 */
package com.rallerex.vypervpn.vpncontroller.localvpn;

import android.net.VpnService;

import app.io.BufferPool;

import com.rallerex.vypervpn.vpncontroller.adblocker.Packet;
import com.rallerex.vyprvpn.app.common.logging.AppLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Local VPN, device to network, UDP: sends each datagram the pump read from the tun out through a
 * protected DatagramChannel (one per destination and source port, the last 50 kept) and registers
 * the channel with the selector that UdpSelectorThread reads the replies from. The attached packet,
 * with source and destination swapped, is the header of the replies.
 */
public final class UdpWorker extends Thread {
    public final ConcurrentLinkedQueue<Packet> inputQueue;
    public final Selector selector;
    public final VpnService vpnService;
    /** The 50 channels used last; an older one is closed, as TCB's cache does. */
    public final Map<String, DatagramChannel> channels = new LRUCache<>(50, entry -> closeQuietly((DatagramChannel) entry.getValue()));

    public UdpWorker(ConcurrentLinkedQueue<Packet> inputQueue, Selector selector, VpnService vpnService) {
        super("UdpWorker");
        this.inputQueue = inputQueue;
        this.selector = selector;
        this.vpnService = vpnService;
    }

    @Override
    public void run() {
        AppLogger.info("Started");
        try {
            while (!isInterrupted()) {
                Packet packet = inputQueue.poll();
                if (packet == null) {
                    Thread.sleep(10);
                    continue;
                }
                InetAddress destinationAddress = packet.ip4Header.destinationAddress;
                int destinationPort = packet.udpHeader.destinationPort;
                String key = destinationAddress.getHostAddress() + ":" + destinationPort + ":" + packet.udpHeader.sourcePort;
                DatagramChannel channel = channels.get(key);
                if (channel == null) {
                    channel = DatagramChannel.open();
                    // Protecting the socket keeps its datagrams outside the VPN, so they do not
                    // come back through the tun.
                    vpnService.protect(channel.socket());
                    try {
                        // A connected datagram channel can use write() and receives only from this
                        // peer. If connect fails, the channel is closed, the buffer is returned
                        // and the packet is dropped.
                        channel.connect(new InetSocketAddress(destinationAddress, destinationPort));
                    } catch (IOException e) {
                        AppLogger.warn("Connection error: %s", key);
                        closeQuietly(channel);
                        release(packet.buffer);
                        continue;
                    }
                    // A channel must be non-blocking before it can be registered with a selector.
                    channel.configureBlocking(false);
                    packet.swapSourceAndDestination();
                    // The selector is woken first because registration waits while the selector is
                    // blocked in select().
                    selector.wakeup();
                    channel.register(selector, SelectionKey.OP_READ, packet);
                    // Storing a 51st channel evicts the least recently used one, which the cache's
                    // listener closes.
                    channels.put(key, channel);
                }
                try {
                    ByteBuffer payload = packet.buffer;
                    while (payload.hasRemaining()) {
                        channel.write(payload);
                    }
                } catch (IOException e) {
                    AppLogger.warn("Network write error: %s", key);
                    // The failed channel is forgotten, so the next packet for this key opens a new
                    // one.
                    channels.remove(key);
                    closeQuietly(channel);
                }
                // The buffer goes back to the pool whether or not the write succeeded.
                release(packet.buffer);
            }
        } catch (InterruptedException e) {
            AppLogger.info("Stopping");
        } catch (IOException e) {
            AppLogger.warn(e.toString());
        } finally {
            for (DatagramChannel channel : channels.values()) {
                closeQuietly(channel);
            }
            channels.clear();
        }
    }

    private static void release(ByteBuffer buffer) {
        buffer.clear();
        BufferPool.pool.offer(buffer);
    }

    private static void closeQuietly(DatagramChannel channel) {
        try {
            channel.close();
        } catch (IOException ignored) {
        }
    }
}
