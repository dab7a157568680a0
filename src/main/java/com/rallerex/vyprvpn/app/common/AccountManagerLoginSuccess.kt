package com.rallerex.vyprvpn.app.common

import com.rallerex.vyprvpn.repository.apimodel.Settings
import logging.LogEntry
import resource.Resource

private suspend fun AccountManager.onLoginSucceeded(
    settings: Settings,
) {
    loginResult.postValue(Resource(Status.SUCCESS, settings, null, null))
    isLoggedIn.postValue(true)
    // With no settings loaded, this treats the account as a partial sign-up, so nothing is logged.
    val isPartialSignUp = sessionState.settings?.isPartialSignUp() ?: true
    if (!isPartialSignUp) {
        connectionLogger.log(LogEntry(System.currentTimeMillis(), "Logon success"))
    }
}
