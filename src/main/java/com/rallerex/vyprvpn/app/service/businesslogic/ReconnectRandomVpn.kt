/*
 * Reconnects to the current server on a new random port drawn from the selected protocol's port
 * range. It first clears the last VPN event and disconnects, then builds a VpnProfile from the
 * server, stored credentials and preferences, saves the port, and hands the profile to the VPN
 * controller. With no current server, or an empty hostname, it returns after the disconnect
 * without reconnecting.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import appinfo.AppInfoHelper
import ports.PortUtils
import vpnprofile.VpnProfile

/**
 * Reconnects to the current server using a new random port for the selected protocol.
 */
private suspend fun BusinessLogicVpn.reconnectRandomVpn() {

    lastVpnEvent = null
    disconnectFromVpn()
    waitingForConnection = false

    // Get a new random port for the selected protocol
    val portRange: Pair<Int, Int> = getSelectedProtocolPortRange()
    val port = PortUtils.randomPort(portRange)
    c6.a_2.a.b("Reconnect to Random VPN, new port is %s", port)

    val server = currentServer
    if (server == null) {
        c6.a_2.a.b("target server was null when reconnecting VPN")
        return
    }
    var baseHost: String = server.hostname
    // Hosts under old-vpn.example are rewritten to new-vpn.example before the empty-hostname
    // check.
    baseHost = baseHost.replace("old-vpn.example", "new-vpn.example")

    if (baseHost.length == 0) {
        c6.a_2.a.b("target server hostname was empty when reconnecting VPN")
        return
    }

    val openVpnConfig = VpnProfile.Builder()
    val profile = openVpnConfig.profile
    profile.server = server.address
    profile.port = port
    profile.host = baseHost
    profile.username = credentialsRepository.getUsername()
    profile.password = credentialsRepository.getPassword(false)
    profile.configureIntent = intentProvider.getConfigureIntent(application)
    profile.connectionFlag = vyprPreferences.getConnectionFlag()
    profile.appVersion = AppInfoHelper.getAppVersion(application)
    updateMtu(openVpnConfig)
    vyprPreferences.setLastPort(port)

    val openVpnController = getVpnController()
    val vpnConfiguration = openVpnConfig.profile
    // Joins the username and app version with a pipe, so "user" and "5.0" give "user|5.0".
    vpnConfiguration.userAndVersion = "${vpnConfiguration.username}|${vpnConfiguration.appVersion}"
    openVpnController.connect(vpnConfiguration)
}
