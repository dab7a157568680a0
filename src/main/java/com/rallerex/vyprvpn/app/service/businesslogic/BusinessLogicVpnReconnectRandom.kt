/*
 * Reconnects to a newly chosen random server. The owner prepares the server and a port range, and
 * a port is picked from that range. An OpenVPN profile is then filled from the server, stored
 * credentials and preferences before the controller starts the VPN. A null server or an empty
 * hostname ends the attempt after logging.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import timber.log.Timber

import clientinfo.ClientInfo
import com.rallerex.vyprvpn.repository.repositories.CredentialsRepository
import ports.PortPicker
import vpnprofile.OpenVpnConnectionInfo

internal class BusinessLogicVpnReconnectRandom(
    private val owner: BusinessLogicVpn
) {

    suspend fun execute() {
        // Both flags are reset before any early return below, so a failed attempt leaves neither a
        // pending job nor a tunnel wait behind.
        owner.pendingJob = null
        owner.prepareRandomServer()
        owner.waitingForTunnel = false
        val portRange = owner.pickRandomPort()
        val port: Int = PortPicker.selectPort(portRange)
        Timber.d("Reconnect to Random VPN, new port is %s", port)
        val server = owner.selectedServer
        if (server == null) {
            Timber.d("target server was null when reconnecting VPN")
            return
        }
        val hostname = server.hostname.replace("vpn.rallerex", "vyprvpn")
        if (hostname.isEmpty()) {
            Timber.d("target server hostname was empty when reconnecting VPN")
            return
        }

        // p1: Start the vpn
        val profile: OpenVpnConnectionInfo.Holder = OpenVpnConnectionInfo.Holder()
        val credentials: CredentialsRepository = owner.credentialsRepository

        profile.instance.profileName = server.name
        profile.instance.port = port
        profile.instance.serverAddress = hostname
        profile.instance.username = credentials.getUsername()
        profile.instance.password = credentials.getPassword()
        profile.instance.pendingIntent = owner.pendingIntentFactory.create(owner.context)
        profile.instance.compressionEnabled = owner.preferences.isBlockMaliciousSitesEnabled()
        profile.instance.statusMessage = ClientInfo.getStatusMessage(owner.context)
        owner.prepareConnection(profile)


        owner.preferences.setSelectedProtocolAutoPort(port)
        val controller = owner.getVpnController()
        // Joins username and status message with a pipe, for example "user|status". It is set only
        // after prepareConnection has run on the profile.
        profile.instance.loginIdentifier =
            profile.instance.username + "|" + profile.instance.statusMessage
        controller.startVpn(profile.instance)
    }
}
