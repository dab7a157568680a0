/*
 * Publishes the successful settings and logged-in state to observers, and logs a "Logon success"
 * connection event only when sign-up is complete.
 */
package com.rallerex.vyprvpn.app.common

import com.rallerex.vyprvpn.repository.apimodel.Settings
import app.events.ConnectionEvent
import app.events.defaults.ConnectionEvent

private suspend fun AccountManager.onLoginSucceeded(
    settings: Settings,
) {
    settingsState.postValue(Resource(Status.SUCCESS, settings, null, null))
    isLoggedIn.postValue(true)
    val isPartialSignUp = !hasCompletedSignUp()
    if (!isPartialSignUp) {
        connectionLogger.logConnectionEvent(ConnectionEvent(System.currentTimeMillis(), "Logon success"))
    }
}
