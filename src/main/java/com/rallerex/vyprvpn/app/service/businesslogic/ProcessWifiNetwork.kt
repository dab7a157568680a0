/*
 * Decides, when the device is on a Wi-Fi network, whether to start or resume a VPN connection. If
 * the trusted-network feature is on and the trust store counts no entry for the SSID's converted
 * name, it launches connectVpn. Otherwise, and only when the BSSID is null or empty, it resumes a
 * paused reconnect or a paused auto connect. Each launch runs on the main dispatcher and is not
 * awaited, so the function returns before any connection work starts.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import android.content.Context
import com.rallerex.vyprvpn.app.common.NetworkTestService
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.rallerex.vyprvpn.app.common.logging.AppLogger
import trust.TrustedNetworkStore

internal suspend fun processWifiNetwork(
    scope: CoroutineScope,
    preferences: VyprPreferences,
    trustStore: TrustedNetworkStore,
    ssid: String,
    bssid: String?,
    context: Context
) {
    AppLogger.info("UntrustedWifi: checking if current wifi is trustworthy")
    // Stays true once the untrusted branch fires, so the paused-resume block below is skipped and
    // at most one connection path starts per call.
    var triggeredConnectForUntrustedWifi = false

    if (preferences.isTrustedNetworkEnabled()) {
        val hashedSsid = NetworkTestService.ssidToName(ssid)
        // Only a count of exactly zero counts as untrusted; any positive count leaves the network
        // trusted and launches nothing here.
        if (trustStore.countTrusted(hashedSsid) == 0) {
            AppLogger.info("UntrustedWifi: wifi is not trustworthy, triggering VPN connection")
            triggeredConnectForUntrustedWifi = true
            scope.launch(Dispatchers.Main) { connectVpn(context) }
        }
    }

    if (!triggeredConnectForUntrustedWifi && bssid.isNullOrEmpty()) {
        val isAutoReconnectPaused = preferences.getBoolean("auto_reconnect_paused", false)
        val isAutoConnectPaused = preferences.getBoolean("auto_connect_paused", false)

        // A paused reconnect wins over a paused auto connect when both flags are set, and neither
        // resumes without VPN permission.
        if (isAutoReconnectPaused && preferences.isVpnPermissionGranted()) {
            AppLogger.info("UntrustedWifi: triggering VPN connection for 'paused reconnect'")
            // The flag is cleared before the launch, so a repeated call with the same network does
            // not resume a second time.
            preferences.putBoolean("auto_reconnect_paused", false)
            scope.launch(Dispatchers.Main) { resumePausedReconnect(context) }
        } else if (isAutoConnectPaused && preferences.isVpnPermissionGranted()) {
            AppLogger.info("UntrustedWifi: triggering VPN connection for 'paused auto connect'")
            preferences.putBoolean("auto_connect_paused", false)
            scope.launch(Dispatchers.Main) { resumePausedAutoConnect(context) }
        }
    }
}
