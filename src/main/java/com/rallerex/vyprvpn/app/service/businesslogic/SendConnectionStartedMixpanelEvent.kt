/*
 * Reports a connection-started analytics event, using the MTU of the controller's active profile,
 * or the stored MTU when that profile is missing or reports -1.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import appinfo.AppInfoHelper
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper

private suspend fun BusinessLogicVpn.sendConnectionStartedMixpanelEvent(result: MixpanelHelper.ConnectionResult, mixpanelDebugMessage: DebugMessage) {
    // Fall back to the stored MTU when the active profile has none
    var mtu = getVpnController().session.profile?.mtu ?: -1
    // A null profile also reaches this branch, since the elvis yields -1.
    if (mtu == -1) {
        mtu = vyprPreferences.getMtu()
    }
    mixpanelHelper.trackConnectionStarted(
        AppInfoHelper.getAppVersion(application),
        result,
        openVpnLoggerLazy.value,
        lastTrafficUp,
        port,
        mixpanelDebugMessage,
        mtu
    )
}
