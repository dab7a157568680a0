/*
 * Starts the VPN when the device is on untrusted Wi-Fi by sending the notification action service
 * an autoconnect intent for the TRIGGER_CONNECT_WIFI event.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import android.content.Context

import com.rallerex.vyprvpn.app.common.AppConstants
import com.rallerex.vyprvpn.app.service.NotificationActionService

import com.rallerex.vyprvpn.app.common.logging.AppLogger

import kotlinx.coroutines.CoroutineScope

class UntrustedWifiConnector(val context: Context) {

    suspend operator fun invoke(scope: CoroutineScope) {
        AppLogger.debug("UntrustedWifi: Connecting VPN due to untrusted wifi")
        val connectEvent = AppConstants.AutoconnectEvent.TRIGGER_CONNECT_WIFI
        val intent = NotificationActionService.createAutoconnectIntent(
            context,
            connectEvent
        )
        try {
            // startService may throw IllegalStateException. That exception is caught and reported,
            // so invoke does not fail because of it, and no connection request is sent in that
            // case.
            context.startService(intent)
        } catch (ise: IllegalStateException) {
            AppLogger.reporter.report(ise)
        }
    }
}
