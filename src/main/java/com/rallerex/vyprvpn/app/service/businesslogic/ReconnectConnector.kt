/*
 * Logs a connect command, then asks the notification action service to reconnect by sending it an
 * autoconnect intent for RECONNECT_CONNECT.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import android.content.Context

import com.rallerex.vyprvpn.app.common.AppConstants
import com.rallerex.vyprvpn.app.service.NotificationActionService

import com.rallerex.vyprvpn.app.common.logging.AppLogger

import kotlinx.coroutines.CoroutineScope

class ReconnectConnector (
    private val context: Context
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        AppLogger.info("Send connect Command")
        val event = AppConstants.AutoconnectEvent.RECONNECT_CONNECT
        val service = NotificationActionService.createAutoconnectIntent(
            context,
            event
        )
        try {
            // An IllegalStateException from startService is reported instead of propagated, so
            // invoke always returns normally for that case.
            context.startService(service)
        } catch (ise: IllegalStateException) {
            AppLogger.reporter.report(ise)
        }
    }
}
