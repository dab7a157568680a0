package com.rallerex.vyprvpn.app.common

import resource.Resource

suspend fun AccountManager.createAccountAsync(username: String, password: String) {
    if (!checkPlatformSettings()) {
        createAccountLiveData().i(Resource(Status.ERROR, null, "unknown_error", null))
        return
    }

    // createPrincipal only launches a coroutine, so this returns before any result is posted.
    createAccountLiveData().i(Resource(Status.LOADING, null, null, null))
    createPrincipal(username, password)
}
