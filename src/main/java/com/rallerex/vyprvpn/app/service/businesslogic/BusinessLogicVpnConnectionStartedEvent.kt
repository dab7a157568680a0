/*
 * Sends a connection-started analytics event built from the owner's current connection info,
 * connect start time, attempt count and logger value, plus the result and debug message passed in
 * at construction.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import clientinfo.ClientInfo
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper.ConnectionResult
import vpnprofile.OpenVpnConnectionInfo

internal class BusinessLogicVpnConnectionStartedEvent(
    private val owner: BusinessLogicVpn,
    private val result: ConnectionResult,
    private val message: DebugMessage
) {

    suspend fun execute() {
        val connectionInfo: OpenVpnConnectionInfo? =
            owner.getVpnController().manager.connectionInfo
        // A missing connection info and an mtu of -1 both end up as -1 here, so the preference
        // value read below replaces either case.
        var mtu = connectionInfo?.mtu ?: -1
        if (mtu == -1) {
            mtu = owner.preferences.getDefaultPort()
        }
        owner.mixpanelHelper.sendConnectionStarted(
            ClientInfo.getStatusMessage(owner.context),
            result,
            owner.mixpanelLogger.value,
            owner.connectStartTime,
            owner.connectionAttempt,
            message,
            mtu
        )
    }
}
