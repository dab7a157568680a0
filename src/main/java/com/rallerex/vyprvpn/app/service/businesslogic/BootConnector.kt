/*
 * Requests a boot-time autoconnect by sending the notification action service an intent built for
 * the BOOT_CONNECT event.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import android.content.Context

import com.rallerex.vyprvpn.app.common.AppConstants
import com.rallerex.vyprvpn.app.service.NotificationActionService

import com.rallerex.vyprvpn.app.common.logging.AppLogger

import kotlinx.coroutines.CoroutineScope

class BootConnector(val context:Context) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val event = AppConstants.AutoconnectEvent.BOOT_CONNECT
        val intent = NotificationActionService.createAutoconnectIntent(context, event)
        try {
            // If startService throws IllegalStateException, the exception is reported and not
            // rethrown, so the caller never sees the failure.
            context.startService(intent)
        } catch (ise: IllegalStateException) {
            AppLogger.reporter.report(ise)
        }
    }
}
