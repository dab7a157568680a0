/*
 * Reports a failed logon: it logs a timestamped connection event through the manager's connection
 * logger, then publishes an error Resource with the same message and code to the manager's login
 * state.
 */
package com.rallerex.vyprvpn.app.common

import app.events.ConnectionEvent
import app.events.defaults.ConnectionEvent
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger

internal class ThrowLoginErrorLogger(
        private val manager: AccountManager,
        private val message: String?,
        private val errorCode: Int?
) {

    fun run() {
        val logger: ConnectionLogger = manager.connectionLogger
        // The failure message is logged as the event's cause and may be null.
        logger.logConnectionEvent(ConnectionEvent(System.currentTimeMillis(), "Logon failure",
                cause = message))

        // No data goes with the error, and message and errorCode pass through unchanged, nulls
        // included.
        manager.loginState.value = Resource(Status.ERROR,
                null,
                message, errorCode)
    }
}
