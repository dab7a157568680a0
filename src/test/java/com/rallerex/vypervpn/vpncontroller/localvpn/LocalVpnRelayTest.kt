/*
 * Drives TcpWorker, TcpSelectorThread and UdpWorker directly, with hand-built IPv4 packets placed
 * in their input queue and real loopback sockets on the other side. The TCP test fills one
 * server's accept backlog so that a connect to it hangs, then expects a SYN for a second server to
 * still get its SYN-ACK. The UDP test sends from sixty source ports and counts the channels left
 * open. Each test interrupts its threads and closes its sockets in finally, so a failure does not
 * leave them running.
 */
package com.rallerex.vypervpn.vpncontroller.localvpn

import com.rallerex.vypervpn.vpncontroller.adblocker.Packet
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.channels.Selector
import java.util.concurrent.ConcurrentLinkedQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.vpn.ShadowVpnServiceProtect

/**
 * J22's relay threads, as startFakeVpn starts them: TCP connections to one slow server don't hold
 * up the others, and UDP keeps a bounded number of channels open.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnServiceProtect::class])
class LocalVpnRelayTest {
    private val loopback = InetAddress.getLoopbackAddress()
    /**
     * Built but not started; the workers receive it as their operator.
     */
    private val operator = Robolectric.buildService(LocalVpnServiceOperator::class.java).get()

    /** An IPv4 packet from the app at 10.0.0.2 to loopback: a TCP SYN, or a UDP datagram with one byte. */
    private fun packet(tcp: Boolean, sourcePort: Int, destinationPort: Int): Packet {
        // For TCP, a 20-byte IP header plus a 20-byte TCP header gives 40 bytes. For UDP, 20 plus
        // an 8-byte header plus one data byte gives 29, which is why the UDP length field is 9.
        val buffer = ByteBuffer.allocate(if (tcp) 40 else 29)
        // Version 4 with a five-word header, a total length equal to the buffer size, TTL 64, and
        // protocol 6 for TCP or 17 for UDP; the checksum stays zero.
        buffer.put(0x45).put(0).putShort(buffer.capacity().toShort()).putInt(0).put(64).put(if (tcp) 6 else 17).putShort(0)
        buffer.put(byteArrayOf(10, 0, 0, 2)).put(loopback.address)
        buffer.putShort(sourcePort.toShort()).putShort(destinationPort.toShort())
        // Sequence 1000, no ack, a data offset of 5 words, flags 0x02 (SYN alone), window 0xFFFF,
        // then a zero checksum and urgent pointer.
        if (tcp) buffer.putInt(1000).putInt(0).put(0x50).put(2).putShort(-1).putInt(0)
        else buffer.putShort(9).putShort(0).put(1)
        buffer.flip()
        return Packet(buffer)
    }

    @Test
    fun slowServerDoesNotHoldUpOtherConnections() {
        // A server that accepts nothing: once its queue is full, connects to it wait.
        val slow = ServerSocket(0, 1, loopback)
        val queued = mutableListOf<Socket>()
        // Keeps connecting until one connect times out after 500 ms. The sockets that got through
        // stay open in queued, so the backlog stays full for the rest of the test.
        while (true) {
            val socket = Socket()
            try {
                socket.connect(InetSocketAddress(loopback, slow.localPort), 500)
                queued.add(socket)
            } catch (e: SocketTimeoutException) {
                break
            }
        }
        val fast = ServerSocket(0, 50, loopback)
        val input = ConcurrentLinkedQueue<Packet>()
        val output = ConcurrentLinkedQueue<ByteBuffer>()
        val selector = Selector.open()
        val worker = TcpWorker(input, output, selector, operator)
        val reader = TcpSelectorThread(output, selector)
        try {
            reader.start()
            worker.start()
            // The SYN to the slow server goes in first, so the second SYN gets an answer only if
            // the worker does not wait on the first connect.
            input.offer(packet(true, 40001, slow.localPort))
            input.offer(packet(true, 40002, fast.localPort))

            val end = System.currentTimeMillis() + 5000
            var synAck: ByteBuffer? = null
            while (synAck == null && System.currentTimeMillis() < end) {
                // Offset 22 is the destination port of the reply (20 bytes of IP header plus 2),
                // which is 40002 for the second connection; other buffers taken from output are
                // dropped.
                synAck = output.poll()?.takeIf { (it.getShort(22).toInt() and 0xFFFF) == 40002 }
                Thread.sleep(20)
            }
            assertNotNull("no SYN-ACK for the second connection while the first waits", synAck)
            // Byte 33 is the TCP flags byte (20 + 13); 0x12 is SYN plus ACK.
            assertEquals(0x12, synAck!!.get(33).toInt())
        } finally {
            // Both threads are interrupted and the selector is woken so that a blocked select
            // returns; only the worker is joined, with a limit of 5 seconds.
            worker.interrupt()
            reader.interrupt()
            selector.wakeup()
            worker.join(5000)
            queued.forEach { it.close() }
            slow.close()
            fast.close()
        }
    }

    @Test
    fun udpKeepsTheLastFiftyChannels() {
        val receiver = DatagramSocket(0, loopback)
        receiver.soTimeout = 5000
        val input = ConcurrentLinkedQueue<Packet>()
        val worker = UdpWorker(input, Selector.open(), operator)
        try {
            worker.start()
            // Lookups from fresh source ports, as a resolver makes them.
            for (port in 50000 until 50060) input.offer(packet(false, port, receiver.localPort))
            // All sixty datagrams must arrive, or receive fails after its 5 second timeout. By
            // then sixty channels have been opened, and the worker is expected to keep fifty of
            // them.
            repeat(60) { receiver.receive(DatagramPacket(ByteArray(16), 16)) }
            assertEquals(50, worker.channels.size)
        } finally {
            worker.interrupt()
            worker.join(5000)
            receiver.close()
        }
    }
}
