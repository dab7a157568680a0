/*
 * Starts a local on-device VPN, in one of two modes, after saving the system's current DNS servers
 * to preferences. In kill-switch mode it only establishes the interface. In content-blocker mode
 * it also builds two selectors and three concurrent queues and hands them to four workers plus a
 * packet-pump thread, all held in static fields on LocalVpnServiceOperator. If setup throws, an
 * error event is dispatched and stopThreads is called on the operator.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vypervpn.vpncontroller.adblocker.Packet
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener
import com.rallerex.vypervpn.vpncontroller.localvpn.LocalVpnServiceOperator
import com.rallerex.vypervpn.vpncontroller.localvpn.TcpWorker
import com.rallerex.vypervpn.vpncontroller.localvpn.TcpSelectorThread
import com.rallerex.vypervpn.vpncontroller.localvpn.UdpWorker
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.app.common.logging.Logger
import app.io.UdpSelectorThread
import app.util2.DnsServerReader
import java.io.FileDescriptor
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.Selector
import java.util.concurrent.ConcurrentLinkedQueue

suspend fun BusinessLogicVpn.startFakeVpn(killSwitchEnabled: Boolean) {
    val dnsServers = DnsServerReader.getDnsServers() as HashSet<String>
    vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.CurrentDns, dnsServers)
    // Both branches act only when the controller is not already running and waitForLocalService
    // returns true; otherwise the call ends quietly with nothing established.
    if (killSwitchEnabled) {
        Logger.log.info("Connect Kill Switch")
        val vpnController = openVpnController.manager
        if (!vpnController.isRunning()) {
            if (vpnController.waitForLocalService()) {
                // Kill-switch mode establishes the VPN and stops there, starting no worker or pump
                // threads.
                vpnController.localVpnOperator.establishVpn(dnsServers, LocalVpnServiceOperator.Feature.KILL_SWITCH)
            }
        }
    } else {
        Logger.log.info("Connect LocalVPN for Content Blocker")
        val vpnController = openVpnController.manager
        if (!vpnController.isRunning()) {
            if (vpnController.waitForLocalService()) {
                vpnController.localVpnOperator.establishVpn(dnsServers, LocalVpnServiceOperator.Feature.CONTENT_BLOCKER)
                // If establishing produced no tunnel interface, no threads are created, and the
                // later fileDescriptor read only runs once the interface exists.
                if (vpnController.localVpnOperator.tunnelInterface == null) return
                // Worker threads relay packets between the virtual interface and the network
                try {
                    // One selector is shared by UdpWorker and UdpSelectorThread, the other by
                    // TcpWorker and TcpSelectorThread.
                    val udpSelector = Selector.open()
                    // Selector.open can throw IOException, which the first catch handles.
                    val tcpSelector = Selector.open()
                    // The UDP packet queue goes to UdpWorker and the pump, the TCP packet queue to
                    // TcpWorker and the pump.
                    val deviceToNetworkUDPQueue: ConcurrentLinkedQueue<Packet> = ConcurrentLinkedQueue<Packet>()
                    val deviceToNetworkTCPQueue: ConcurrentLinkedQueue<Packet> = ConcurrentLinkedQueue<Packet>()
                    // This single ByteBuffer queue is shared by TcpWorker, both selector threads
                    // and the pump.
                    val networkToDeviceQueue: ConcurrentLinkedQueue<ByteBuffer> = ConcurrentLinkedQueue<ByteBuffer>()
                    LocalVpnServiceOperator.tcpWorker = TcpWorker(deviceToNetworkTCPQueue, networkToDeviceQueue, tcpSelector, vpnController.localVpnOperator)
                    LocalVpnServiceOperator.inputWorker = TcpSelectorThread(networkToDeviceQueue, tcpSelector)
                    LocalVpnServiceOperator.udpWorker = UdpWorker(deviceToNetworkUDPQueue, udpSelector, vpnController.localVpnOperator)
                    LocalVpnServiceOperator.outputWorker = UdpSelectorThread(networkToDeviceQueue, udpSelector, vpnController.localVpnOperator.adFilter)
                    // The host list is loaded before any thread starts, and adFilter is the filter
                    // handed to UdpSelectorThread.
                    vpnController.localVpnOperator.adFilter.loadHosts()
                    val mInterface: FileDescriptor = vpnController.localVpnOperator.tunnelInterface.fileDescriptor
                    LocalVpnServiceOperator.vpnThread = Thread(LocalVpnServiceOperator.PacketPump(mInterface, deviceToNetworkUDPQueue, deviceToNetworkTCPQueue, networkToDeviceQueue))

                    LocalVpnServiceOperator.outputWorker.start()
                    LocalVpnServiceOperator.udpWorker.start()
                    LocalVpnServiceOperator.inputWorker.start()
                    LocalVpnServiceOperator.tcpWorker.start()
                    // The pump starts last, after all four threads that share its queues are
                    // already running.
                    LocalVpnServiceOperator.vpnThread.start()
                } catch (ex: IOException) {
                    // Both catch blocks do the same thing: dispatch the error event, log, and call
                    // stopThreads on any workers already started. Only the log text differs.
                    vpnController.dispatchEvent(VpnControllerEventListener.VpnEvent.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE, null, null)
                    Logger.log.error("IO Error starting Local VPN Service")
                    vpnController.localVpnOperator.stopThreads()
                } catch (ex: Exception) {
                    vpnController.dispatchEvent(VpnControllerEventListener.VpnEvent.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE, null, null)
                    Logger.log.error("Error starting Local VPN Service")
                    vpnController.localVpnOperator.stopThreads()
                }
            }
        }
    }
}
