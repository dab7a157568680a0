/*
 * Starts the on-device local VPN for either the kill switch or the content blocker, using the DNS
 * values stored under CurrentDns. Both branches act only when no VPN is running and the controller
 * allows a local VPN; otherwise run returns without doing anything. In the content-blocker branch,
 * once the operator has an interface, two selectors and three queues connect a socket
 * reader/writer pair, a channel reader/writer pair and a VpnRunnable that holds the interface's
 * file descriptor. These objects are kept in static fields of LocalVpnServiceOperator and then
 * started. A failure while building them reports an error event and stops the operator.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vypervpn.vpncontroller.adblocker.Packet
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener
import com.rallerex.vypervpn.vpncontroller.localvpn.ChannelReader
import com.rallerex.vypervpn.vpncontroller.localvpn.ChannelWriter
import com.rallerex.vypervpn.vpncontroller.localvpn.LocalVpnServiceOperator
import com.rallerex.vypervpn.vpncontroller.localvpn.SocketWriter
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import sockets.SocketReader
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.Selector
import java.util.concurrent.ConcurrentLinkedQueue

class FakeVpnStartWork(
    private val vpn: BusinessLogicVpn,
    private val killSwitch: Boolean,
) {
    suspend fun run() {
        // A fresh set is filled from preferences and passed to whichever start call runs, so both
        // features get the same DNS values.
        val set = vpn.hashSetFactory.create()
        vpn.vyprPreferences.loadPreferenceSet(VyprPreferences.PreferenceKey.CurrentDns, set)
        if (killSwitch) {
            c6.a_2.a.b("Connect Kill Switch")
            val controller = vpn.vpnConnectionManager.vpnController
            // If a VPN is already up or a local VPN cannot start, nothing is started and no event
            // is raised.
            if (!controller.isVpnRunning() && controller.canStartLocalVpn()) {
                controller.localVpnOperator.start(set, LocalVpnServiceOperator.Feature.KILL_SWITCH)
            }
        } else {
            c6.a_2.a.b("Connect LocalVPN for Content Blocker")
            val controller = vpn.vpnConnectionManager.vpnController
            if (!controller.isVpnRunning() && controller.canStartLocalVpn()) {
                val operator = controller.localVpnOperator
                operator.start(set, LocalVpnServiceOperator.Feature.CONTENT_BLOCKER)
                // If start leaves no interface, no workers or thread are created and no error
                // event is sent.
                if (operator.vpnInterface != null) {
                    try {
                        // Each writer/reader pair shares one selector; all readers feed the same queue back to the device
                        val socketSelector = Selector.open()
                        val channelSelector = Selector.open()
                        // SocketWriter reads socketQueue and ChannelWriter reads channelQueue;
                        // VpnRunnable is given both. Both readers and ChannelWriter share
                        // networkToDeviceQueue with the runnable.
                        val socketQueue = ConcurrentLinkedQueue<Packet>()
                        val channelQueue = ConcurrentLinkedQueue<Packet>()
                        val networkToDeviceQueue = ConcurrentLinkedQueue<ByteBuffer>()
                        LocalVpnServiceOperator.channelWriter =
                            ChannelWriter(channelQueue, networkToDeviceQueue, channelSelector, operator)
                        LocalVpnServiceOperator.channelReader = ChannelReader(networkToDeviceQueue, channelSelector)
                        LocalVpnServiceOperator.socketWriter = SocketWriter(socketQueue, socketSelector, operator)
                        val inputHandler = operator.inputHandler
                        LocalVpnServiceOperator.socketReader =
                            SocketReader(networkToDeviceQueue, socketSelector, inputHandler)
                        val fileDescriptor = operator.vpnInterface.fileDescriptor
                        val vpnRunnable = LocalVpnServiceOperator.VpnRunnable()
                        vpnRunnable.fileDescriptor = fileDescriptor
                        vpnRunnable.socketQueue = socketQueue
                        vpnRunnable.channelQueue = channelQueue
                        vpnRunnable.networkToDeviceQueue = networkToDeviceQueue
                        // The thread is only created here and is started last, after the four
                        // workers.
                        LocalVpnServiceOperator.vpnThread = Thread(vpnRunnable)
                        LocalVpnServiceOperator.socketReader.start()
                        LocalVpnServiceOperator.socketWriter.start()
                        LocalVpnServiceOperator.channelReader.start()
                        LocalVpnServiceOperator.channelWriter.start()
                        LocalVpnServiceOperator.vpnThread.start()
                    } catch (e: IOException) {
                        operator.eventListener.onVpnEvent(
                            VpnControllerEventListener.VpnEvent.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE,
                            null,
                            null
                        )
                        c6.a_2.a.d("IO Error starting Local VPN Service")
                        operator.stop()
                    } catch (e: Exception) {
                        operator.eventListener.onVpnEvent(
                            VpnControllerEventListener.VpnEvent.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE,
                            null,
                            null
                        )
                        c6.a_2.a.d("Error starting Local VPN Service")
                        operator.stop()
                    }
                }
            }
        }
    }
}
