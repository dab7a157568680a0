/*
 * Reads UDP replies from sockets registered with a selector and rebuilds each one as an IPv4/UDP
 * packet in a pooled buffer, using the Packet attached to the key, then puts it on the shared
 * packet queue. run() loops on select until interrupted and, for that whole time, sets this thread
 * as the DNS blocker's listener, clearing it in finally. Replies from port 53 go to the blocker
 * first; a packet it keeps is not queued by the read loop, and is queued only if it is passed to
 * onBlocked or onAllowed. Every queued buffer has its position at the end of the packet.
 */
package app.io

import app.vpn.core.DnsBlocker
import com.rallerex.vypervpn.vpncontroller.adblocker.Packet
import com.rallerex.vyprvpn.app.common.logging.Logger
import packet.PacketBuffer
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.DatagramChannel
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.util.concurrent.ConcurrentLinkedQueue

class UdpSelectorThread(
    val packetQueue: ConcurrentLinkedQueue<ByteBuffer>,
    val selector: Selector,
    val blacklistOperator: DnsBlocker,
) : Thread(), DnsBlocker.DnsListener {

    fun readUdpKeys(selectedKeys: MutableIterator<SelectionKey>) {
        while (selectedKeys.hasNext() && !isInterrupted) {
            val key = selectedKeys.next()
            if (key.isValid && key.isReadable) {

                // The key must leave the selected set, or the same readiness would be handled
                // again after the next select.
                selectedKeys.run { remove() }

                // Set when the blacklist operator takes over the packet
                var skipPacket = false

                val receiveBuffer = BufferPool.acquire()
                // Leave space for the IP and UDP headers
                receiveBuffer.position(28)

                var packet: Packet? = null

                val inputChannel = key.channel() as DatagramChannel
                // Reading starts at offset 28, so payloadSize counts payload bytes only.
                var payloadSize = inputChannel.read(receiveBuffer)
                val temp = key.attachment()

                if (temp is Packet) {
                    packet = temp

                    // Construct packet:
                    receiveBuffer.position(0)
                    // Rewinds to 0 so the attached Packet writes from the start of the buffer,
                    // ahead of the payload that was read.
                    packet.writeTo(receiveBuffer)
                    packet.buffer = receiveBuffer

                    // The UDP length is the 8-byte header plus the payload, written at offset 24
                    // (20-byte IPv4 header plus 4); for example, 100 payload bytes give 108 here
                    // and a total length of 128 at offset 2.
                    val udpLength = payloadSize + 8
                    receiveBuffer.run { putShort(24, udpLength.toShort()) }
                    val udpHeader = packet.udpHeader
                    udpHeader.length = udpLength
                    // Under IPv4 a zero UDP checksum means "none", so it need not be recomputed;
                    // the IPv4 header checksum is recomputed below because the total length
                    // changed.
                    packet.buffer.putShort(26, 0)
                    udpHeader.checksum = 0
                    val totalLength = payloadSize + 28
                    packet.buffer.putShort(2, totalLength.toShort())
                    packet.ip4Header.totalLength = totalLength

                    packet.updateIp4Checksum()
                }

                // only DNS replies (source port 53) go to the blacklist operator
                if (packet != null && packet.isUdp && packet.udpHeader.sourcePort == 53) {
                    packet.apply {
                        val packetBuffer = PacketBuffer(buffer)
                        // True means the blocker keeps the buffer, so it must not also be queued
                        // here.
                        skipPacket = blacklistOperator.checkPacket(packetBuffer)
                    }
                }

                if (!skipPacket) {
                    // The position ends up at header plus payload, for example 128 for 100 payload
                    // bytes.
                    payloadSize += 28
                    receiveBuffer.position(payloadSize)
                    packetQueue.offer(receiveBuffer)
                }
            }
        }
    }

    override fun run() {
        val selector = this.selector
        blacklistOperator.tag = this  // registers this thread as the listener of the blacklist operator
        try {
            Logger.log.info("Started")
            while (!isInterrupted) {
                // select blocks until a key is ready; a zero count sleeps 10 ms before retrying.
                val readyQueue = selector.select()
                if (readyQueue == 0) {
                    Thread.sleep(10)
                    continue
                }
                val keys = selector.selectedKeys()
                val selectedKeys = keys.iterator()
                readUdpKeys(selectedKeys)
            }
        } catch (e: InterruptedException) {
            Logger.log.info("Stopping")
        } catch (e: IOException) {
            Logger.log.warn(e)
        } finally {
            // Clearing the tag on every exit path stops the blocker from reaching a thread that no
            // longer runs.
            blacklistOperator.tag = null
        }
    }

    // The refusal (NXDOMAIN) goes to a blocked name, the unchanged reply to an allowed one.
    override fun onBlocked(packet: PacketBuffer) {
        // flips the low bits of the DNS flags and clears the UDP checksum
        val newFlag = (packet.flags xor 3).toShort()
        // The DNS flags are at offset 30 (28 header bytes plus the 2-byte ID); xor 3 toggles the
        // two low response-code bits, so a code of 0 becomes 3. The UDP checksum at offset 26 is
        // zeroed because the payload changed.
        val buffer = packet.buffer.apply {
            putShort(26, 0)
            putShort(30, newFlag)
        }
        // Setting the position to capacity treats the whole buffer as the packet.
        buffer.position(buffer.capacity())
        packetQueue.offer(buffer)
    }

    override fun onAllowed(packet: PacketBuffer) {
        val buffer = packet.buffer.apply { position(capacity()) }   //move writing position to the end
        packetQueue.offer(buffer)
    }

}
