/*
 * Services TCP sockets behind a selector. For each ready key it either completes a pending connect
 * or reads server data into a pooled buffer behind a 40-byte header, writes a TCP header from the
 * connection's TCB, and queues the packet on the shared queue. The TCB attached to each key holds
 * the reference packet, the sequence and acknowledgement numbers and the state. These methods
 * advance that state as payload bytes, SYN and FIN are sent. run() loops on select until the
 * thread is interrupted.
 */
package com.rallerex.vypervpn.vpncontroller.localvpn

import com.rallerex.vyprvpn.app.common.logging.Logger
import app.io.BufferPool
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.CancelledKeyException
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.nio.channels.SocketChannel
import java.util.concurrent.ConcurrentLinkedQueue
import transport.TcpHeader

class TcpSelectorThread(
    val packetQueue: ConcurrentLinkedQueue<ByteBuffer>,
    val selector: Selector,
) : Thread() {

    fun readTcpKeys(selectedKeys: MutableIterator<SelectionKey>) {
        while (selectedKeys.hasNext() && !isInterrupted) {
            val key = selectedKeys.next()
            if (key.isValid && key.isConnectable) {
                selectedKeys.remove()
                // Connect readiness is checked before read readiness, and the key is removed so it
                // is not handled twice.
                finishConnect(key, key.attachment() as TCB)
            } else if (key.isValid && key.isReadable) {

                selectedKeys.run { remove() }

                val receiveBuffer = BufferPool.acquire()
                // Leave space for the header
                receiveBuffer.position(40)

                val temp = key.attachment()
                // Keys without a TCB attachment are skipped.
                if (temp !is TCB) continue

                synchronized(this) {
                    val referencePacket = temp.packet

                    val inputChannel = key.channel() as SocketChannel
                    var payloadSize: Int?
                    try {
                        payloadSize = inputChannel.read(receiveBuffer)
                    } catch (e: IOException) {
                        // A read error answers with RST (flag 4, the same value as TcpHeader.RST)
                        // and sequence 0, then closes the TCB; payloadSize is set to null so the
                        // branches below are skipped.
                        referencePacket.updateTcpHeader(receiveBuffer, 4.toByte(), 0L, temp.acknowledgementNumber, 0)
                        packetQueue.offer(receiveBuffer)
                        TCB.close(temp)
                        payloadSize = null
                    }

                    if (payloadSize != null) {
                        // A result of -1 means the server ended the stream, and interestOps(0)
                        // stops further reads. In CLOSE_WAIT a FIN (flag 1) is sent and the state
                        // moves to LAST_ACK; in any other state the buffer goes back to the pool
                        // unused.
                        if (payloadSize == -1) {
                            key.interestOps(0)
                            temp.isOpen = false
                            if (temp.state !== TCB.TCBStatus.CLOSE_WAIT) {
                                receiveBuffer.run { clear() }
                                BufferPool.pool.offer(receiveBuffer)
                            } else {
                                temp.state = TCB.TCBStatus.LAST_ACK
                                referencePacket.updateTcpHeader(receiveBuffer, 1.toByte(), temp.sequenceNumber, temp.acknowledgementNumber, 0)
                                temp.sequenceNumber += 1  // FIN counts as a byte
                                packetQueue.offer(receiveBuffer)
                            }
                        } else {
                            // Flags 24 are PSH plus ACK. For example, 500 bytes read advance
                            // sequenceNumber by 500 and set the position to 540, the end of the
                            // packet.
                            referencePacket.updateTcpHeader(receiveBuffer, 24.toByte(), temp.sequenceNumber, temp.acknowledgementNumber, payloadSize)
                            temp.sequenceNumber += payloadSize  // Next sequence number
                            payloadSize += 40
                            receiveBuffer.position(payloadSize)
                            packetQueue.offer(receiveBuffer)
                        }
                    }
                }
            }

        }
    }

    /**
     * Ends a connect that TcpWorker left pending: the app's SYN is answered with SYN-ACK, or with
     * RST when the server can't be reached. TcpWorker registers the channel for reading on the
     * app's ACK.
     */
    private fun finishConnect(key: SelectionKey, tcb: TCB) {
        val response = BufferPool.acquire()
        synchronized(tcb) {
            try {
                (key.channel() as SocketChannel).finishConnect()
                // No events are wanted on this key until reading is enabled again.
                key.interestOps(0)
                tcb.state = TCB.TCBStatus.SYN_RECEIVED
                tcb.packet.updateTcpHeader(response, (TcpHeader.SYN or TcpHeader.ACK).toByte(), tcb.sequenceNumber, tcb.acknowledgementNumber, 0)
                tcb.sequenceNumber += 1  // SYN counts as a byte
            } catch (e: IOException) {
                // The RST carries sequence 0 and acknowledges the app's SYN.
                tcb.packet.updateTcpHeader(response, TcpHeader.RST.toByte(), 0L, tcb.acknowledgementNumber, 0)
                TCB.close(tcb)
            }
        }
        // The response is queued on both paths, after the TCB lock is released.
        packetQueue.offer(response)
    }

    override fun run() {
        try {
            Logger.log.debug("Started")
            while (!isInterrupted) {
                // A CancelledKeyException during select counts as zero ready keys, so the loop
                // sleeps 10 ms and selects again.
                val readyQueue = try {
                    selector.select()
                } catch (e: CancelledKeyException) {
                    e.printStackTrace()
                    0
                }

                if (readyQueue == 0) {
                    sleep(10)
                    continue
                }

                val selectedKeys = selector.selectedKeys().iterator()
                readTcpKeys(selectedKeys)
            }
        } catch (e: InterruptedException) {
            Logger.log.info("Stopping")
        } catch (e: IOException) {
            Logger.log.warn(e)
        }
    }
}
