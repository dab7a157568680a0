/*
 * Runs one thread that polls TCP packets, finds each connection's TCB by destination address,
 * destination port and source port, and dispatches on the flags in the order SYN, RST, FIN, ACK.
 * Each reply is written into a buffer taken from BufferPool and offered to outputQueue. Changes to
 * a TCB happen while holding that TCB's lock. When the loop ends, for any reason, every cached
 * connection is closed.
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
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import transport.TcpHeader;

/**
 * Local VPN, device to network, TCP: plays the server's side of each TCP connection the app opens
 * on the tun (SYN, ACK, data, FIN, RST) and carries the data over a protected SocketChannel to the
 * real server. Once a connection is established its channel is registered with the selector that
 * TcpSelectorThread reads the server's data from (and finishes a connect that is still pending);
 * replies to the app go to outputQueue.
 */
public final class TcpWorker extends Thread {
    public final ConcurrentLinkedQueue<Packet> inputQueue;
    public final ConcurrentLinkedQueue<ByteBuffer> outputQueue;
    public final Selector selector;
    public final VpnService vpnService;
    /**
     * Only used to pick each connection's initial sequence number.
     */
    public final Random random = new Random();

    public TcpWorker(ConcurrentLinkedQueue<Packet> inputQueue, ConcurrentLinkedQueue<ByteBuffer> outputQueue,
                     Selector selector, VpnService vpnService) {
        super("TcpWorker");
        this.inputQueue = inputQueue;
        this.outputQueue = outputQueue;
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
                    // Waiting 10 ms avoids a busy spin on an empty queue, and an interrupt during
                    // the sleep ends the loop through InterruptedException.
                    Thread.sleep(10);
                    continue;
                }
                ByteBuffer payload = packet.buffer;
                // Every normal path either offers this buffer to outputQueue or returns it to the
                // pool, so no buffer is lost per packet.
                ByteBuffer response = BufferPool.acquire();

                InetAddress destinationAddress = packet.ip4Header.destinationAddress;
                TcpHeader tcpHeader = packet.tcpHeader;
                int destinationPort = tcpHeader.destinationPort;
                String key = destinationAddress.getHostAddress() + ":" + destinationPort + ":" + tcpHeader.sourcePort;
                TCB tcb = TCB.get(key);
                if (tcb == null) {
                    initializeConnection(key, destinationAddress, destinationPort, packet, tcpHeader, response);
                } else if (tcpHeader.isFlagSet(TcpHeader.SYN)) {
                    // A repeated SYN: the first one is still being answered
                    synchronized (tcb) {
                        // While the handshake is still pending no reply is sent here; only the
                        // acknowledgement is brought up to date with the new SYN.
                        if (tcb.state == TCB.TCBStatus.SYN_SENT || tcb.state == TCB.TCBStatus.SYN_RECEIVED) {
                            tcb.acknowledgementNumber = tcpHeader.sequenceNumber + 1;
                            release(response);
                        } else {
                            // A SYN on a connection past the handshake gets a reset whose ack
                            // covers that SYN's one byte.
                            sendRst(tcb, 1, response);
                        }
                    }
                } else if (tcpHeader.isFlagSet(TcpHeader.RST)) {
                    // The app's reset closes the server channel and drops the TCB, and no reply is
                    // sent.
                    TCB.close(tcb);
                    release(response);
                } else if (tcpHeader.isFlagSet(TcpHeader.FIN)) {
                    processFin(tcb, tcpHeader, response);
                } else if (tcpHeader.isFlagSet(TcpHeader.ACK)) {
                    processAck(tcb, tcpHeader, payload, response);
                } else {
                    release(response);
                }
                // The payload has already been written to the server, so its buffer goes back to
                // the pool.
                release(payload);
            }
        } catch (InterruptedException e) {
            AppLogger.info("Stopping");
        } catch (IOException e) {
            AppLogger.warn(e.toString());
        } finally {
            TCB.closeAll();
        }
    }

    private void initializeConnection(String key, InetAddress destinationAddress, int destinationPort,
                                      Packet packet, TcpHeader tcpHeader, ByteBuffer response) throws IOException {
        // Swapping first turns the packet into the template for replies toward the app, including
        // the reset below.
        packet.swapSourceAndDestination();
        if (!tcpHeader.isFlagSet(TcpHeader.SYN)) {
            // Something for a connection we don't know: reset it
            packet.updateTcpHeader(response, (byte) TcpHeader.RST, 0, tcpHeader.sequenceNumber + 1, 0);
            // No TCB is stored, so every later packet for this key is also reset.
            outputQueue.offer(response);
            return;
        }
        SocketChannel channel = SocketChannel.open();
        // A protected socket sends its traffic outside the VPN, so the connection to the server
        // does not loop back into the tun.
        vpnService.protect(channel.socket());
        // The initial sequence number lies in 0..32767. The acknowledgement is their sequence plus
        // one, since a SYN counts as a byte: for example, their sequence 1000 gives ack 1001.
        TCB tcb = new TCB(key, random.nextInt(Short.MAX_VALUE + 1), tcpHeader.sequenceNumber,
                tcpHeader.sequenceNumber + 1, tcpHeader.acknowledgementNumber, channel, packet);
        // The TCB is stored before connecting so that a repeated SYN finds it.
        TCB.put(key, tcb);
        try {
            channel.configureBlocking(false);
            if (!channel.connect(new InetSocketAddress(destinationAddress, destinationPort))) {
                // A slow server must not hold up the other connections: TcpSelectorThread
                // finishes the connect and answers the SYN
                tcb.state = TCB.TCBStatus.SYN_SENT;
                // Registration waits while the selector is blocked in select(), so the selector is
                // woken first.
                selector.wakeup();
                tcb.selectionKey = channel.register(selector, SelectionKey.OP_CONNECT, tcb);
                release(response);
                return;
            }
            // The connect finished at once, so the SYN-ACK is sent now and the handshake waits for
            // the app's ACK.
            tcb.state = TCB.TCBStatus.SYN_RECEIVED;
            packet.updateTcpHeader(response, (byte) (TcpHeader.SYN | TcpHeader.ACK),
                    tcb.sequenceNumber, tcb.acknowledgementNumber, 0);
            tcb.sequenceNumber++; // SYN counts as a byte
        } catch (IOException e) {
            AppLogger.warn("Connection error: %s", key);
            // The reset acknowledges the app's SYN, and closing removes the TCB from the cache.
            packet.updateTcpHeader(response, (byte) TcpHeader.RST, 0, tcb.acknowledgementNumber, 0);
            TCB.close(tcb);
        }
        outputQueue.offer(response);
    }

    private void processAck(TCB tcb, TcpHeader tcpHeader, ByteBuffer payload, ByteBuffer response) throws IOException {
        // The bytes between position and limit are the segment's data, and zero means a bare ACK.
        int payloadSize = payload.limit() - payload.position();
        synchronized (tcb) {
            SocketChannel channel = tcb.channel;
            // The ACK that finishes the handshake establishes the connection and starts reading
            // the server's data for the app.
            if (tcb.state == TCB.TCBStatus.SYN_RECEIVED) {
                tcb.state = TCB.TCBStatus.ESTABLISHED;
                selector.wakeup();
                tcb.selectionKey = channel.register(selector, SelectionKey.OP_READ, tcb);
                tcb.isOpen = true;
            } else if (tcb.state == TCB.TCBStatus.LAST_ACK) {
                TCB.close(tcb);
                release(response);
                return;
            }
            if (payloadSize == 0) {
                release(response);
                return; // an empty ACK
            }
            // When reading has been turned off, new data from the app turns it back on so the
            // server's answer can come back.
            if (!tcb.isOpen) {
                selector.wakeup();
                tcb.selectionKey.interestOps(SelectionKey.OP_READ);
                tcb.isOpen = true;
            }
            try {
                // A non-blocking write may write only part of the buffer, so it is repeated until
                // the buffer is empty.
                while (payload.hasRemaining()) {
                    channel.write(payload);
                }
            } catch (IOException e) {
                AppLogger.warn("Network write error: %s", tcb.ipAndPort);
                sendRst(tcb, payloadSize, response);
                return;
            }
            // For example, sequence 5000 with 200 data bytes gives ack 5200. Our sequence does not
            // move because the ACK carries no data.
            tcb.acknowledgementNumber = tcpHeader.sequenceNumber + payloadSize;
            tcb.theirAcknowledgementNumber = tcpHeader.acknowledgementNumber;
            tcb.packet.updateTcpHeader(response, (byte) TcpHeader.ACK, tcb.sequenceNumber, tcb.acknowledgementNumber, 0);
        }
        outputQueue.offer(response);
    }

    private void processFin(TCB tcb, TcpHeader tcpHeader, ByteBuffer response) {
        synchronized (tcb) {
            // A FIN counts as one byte, so it is acknowledged as its sequence number plus one.
            tcb.acknowledgementNumber = tcpHeader.sequenceNumber + 1;
            tcb.theirAcknowledgementNumber = tcpHeader.acknowledgementNumber;
            if (tcb.isOpen) {
                // The server may still send: close only our half
                tcb.state = TCB.TCBStatus.CLOSE_WAIT;
                tcb.packet.updateTcpHeader(response, (byte) TcpHeader.ACK, tcb.sequenceNumber, tcb.acknowledgementNumber, 0);
            } else {
                // With reading off, our FIN goes out together with the ACK, and the app's final
                // ACK is handled in processAck.
                tcb.state = TCB.TCBStatus.LAST_ACK;
                tcb.packet.updateTcpHeader(response, (byte) (TcpHeader.FIN | TcpHeader.ACK),
                        tcb.sequenceNumber, tcb.acknowledgementNumber, 0);
                tcb.sequenceNumber++; // FIN counts as a byte
            }
        }
        outputQueue.offer(response);
    }

    private void sendRst(TCB tcb, int prevPayloadSize, ByteBuffer response) {
        // The reset uses sequence 0 and acknowledges the previous data as well. It is queued
        // before the TCB is closed.
        tcb.packet.updateTcpHeader(response, (byte) TcpHeader.RST, 0, tcb.acknowledgementNumber + prevPayloadSize, 0);
        outputQueue.offer(response);
        TCB.close(tcb);
    }

    private static void release(ByteBuffer buffer) {
        // Clearing resets position and limit, so the next user of the buffer gets its full
        // capacity.
        buffer.clear();
        BufferPool.pool.offer(buffer);
    }
}
