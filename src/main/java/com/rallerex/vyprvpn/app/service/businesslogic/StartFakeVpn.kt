package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vypervpn.vpncontroller.adblocker.Packet
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener
import com.rallerex.vypervpn.vpncontroller.localvpn.LocalVpnServiceOperator
import com.rallerex.vypervpn.vpncontroller.localvpn.NetworkReader
import com.rallerex.vypervpn.vpncontroller.localvpn.TcpSelectorThread
import com.rallerex.vypervpn.vpncontroller.localvpn.TunnelWriter
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.app.common.logging.Logger
import app.io.UdpSelectorThread
import java.io.FileDescriptor
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.Selector
import java.util.concurrent.ConcurrentLinkedQueue

suspend fun BusinessLogicVpn.startFakeVpn(killSwitchEnabled: Boolean) {
    val dnsServers = dnsServerReader.getDnsServers()
    // Saves the DNS servers read for this start; the same list is passed to the controller below.
    vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.CurrentDns.key, dnsServers)
    // The kill-switch path only starts the controller. No relay threads are created for it.
    if (killSwitchEnabled) {
        Logger.log.info("Connect Kill Switch")
        val vpnController = getVpnManager().vpnController
        // If a tunnel is already up, nothing is started, so an active tunnel is never restarted.
        if (!vpnController.isTunnelUp) {
            // If the local service is not ready, this returns without starting and without
            // reporting an event.
            if (vpnController.waitForLocalService()) {
                vpnController.controller.start(dnsServers, LocalVpnServiceOperator.Feature.KILL_SWITCH)
            }
        }
    } else {
        Logger.log.info("Connect LocalVPN for Content Blocker")
        val vpnController = getVpnManager().vpnController
        if (!vpnController.isTunnelUp) {
            if (vpnController.waitForLocalService()) {
                vpnController.controller.start(dnsServers, LocalVpnServiceOperator.Feature.CONTENT_BLOCKER)
                // Without an interface there is no descriptor to relay, so no threads are created.
                if (vpnController.controller.vpnInterface == null) return
                // Worker threads relay packets between the virtual interface and the network
                try {
                    // One selector is shared by NetworkReader and UdpSelectorThread, the other by
                    // TunnelWriter and TcpSelectorThread.
                    val udpSelector = Selector.open()
                    val tcpSelector = Selector.open()
                    val deviceToNetworkUDPQueue: ConcurrentLinkedQueue<Packet> = ConcurrentLinkedQueue<Packet>()
                    val deviceToNetworkTCPQueue: ConcurrentLinkedQueue<Packet> = ConcurrentLinkedQueue<Packet>()
                    // Both selector threads and the worker feed this one queue.
                    val networkToDeviceQueue: ConcurrentLinkedQueue<ByteBuffer> = ConcurrentLinkedQueue<ByteBuffer>()
                    LocalVpnServiceOperator.tunnelWriter = TunnelWriter(deviceToNetworkUDPQueue, networkToDeviceQueue, tcpSelector, vpnController.controller)
                    LocalVpnServiceOperator.tcpSelectorThread = TcpSelectorThread(networkToDeviceQueue, tcpSelector)
                    LocalVpnServiceOperator.networkReader = NetworkReader(deviceToNetworkTCPQueue, udpSelector, vpnController.controller)
                    LocalVpnServiceOperator.udpSelectorThread= UdpSelectorThread(networkToDeviceQueue, udpSelector, vpnController.controller.dnsBlocker)
                    val mInterface: FileDescriptor = vpnController.controller.vpnInterface.fileDescriptor
                    val args: LocalVpnServiceOperator.ThreadArgs = LocalVpnServiceOperator.ThreadArgs()
                    args.fileDescriptor = mInterface
                    args.queue = deviceToNetworkTCPQueue
                    args.udpQueue = deviceToNetworkUDPQueue
                    args.networkToDeviceQueue = networkToDeviceQueue
                    LocalVpnServiceOperator.workerThread = Thread(args)

                    // Starts only after every queue and static field is assigned, so no thread
                    // sees an unset peer.
                    LocalVpnServiceOperator.udpSelectorThread.start()
                    LocalVpnServiceOperator.networkReader.start()
                    LocalVpnServiceOperator.tcpSelectorThread.start()
                    LocalVpnServiceOperator.tunnelWriter.start()
                    LocalVpnServiceOperator.workerThread.start()
                } catch (ex: IOException) {
                    vpnController.controller.eventListener.onVpnEvent(VpnControllerEventListener.VpnEvent.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE, null, null)
                    Logger.log.error("IO Error starting Local VPN Service")
                    vpnController.controller.stop()
                } catch (ex: Exception) {
                    vpnController.controller.eventListener.onVpnEvent(VpnControllerEventListener.VpnEvent.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE, null, null)
                    Logger.log.error("Error starting Local VPN Service")
                    vpnController.controller.stop()
                }
            }
        }
    }
}
