/*
 * Posts an error if platform settings fail; otherwise posts loading, then starts principal
 * creation.
 */
package com.rallerex.vyprvpn.app.common


suspend fun AccountManager.createAccountAsync(username: String, password: String) {
    if (!checkPlatformSettings()) {
        createAccountLiveData().postValue(Resource(Status.ERROR, null, "unknown_error", null))
        return
    }

    createAccountLiveData().postValue(Resource(Status.LOADING, null, null, null))
    // Returns once the coroutine is launched; createPrincipal posts the final result later.
    createPrincipal(username, password)
}
