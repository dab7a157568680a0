/*
 * Runs a login with up to two retries when canRetry is set, spacing the attempts on a fixed
 * timeline. If all three fail, the credentials are kept, the settings are cleared and a login
 * error is thrown.
 */
package com.rallerex.vyprvpn.app.common

import kotlin.math.max
import kotlinx.coroutines.delay

internal suspend fun AccountManager.loginAsync(
    refreshToken: Boolean,
    email: String,
    password: String,
    isTvAccount: Boolean,
    shouldLogin: Boolean,
    canRetry: Boolean
) {
    if (refreshToken) {
        tokenRepository.clear()
    }

    var success = login(
        email = email,
        password = password,
        mergeFallback = isTvAccount,
        disableConnect = false,
        save = shouldLogin,
        connect = canRetry
    )

    // Without canRetry, a failed first attempt simply returns with no error thrown.
    if (canRetry && !success) {
        val firstAttempt = System.currentTimeMillis()
        delay(5000)
        success = login(
            email = email,
            password = password,
            mergeFallback = isTvAccount,
            disableConnect = false,
            save = shouldLogin,
            connect = true
        )
        if (!success) {
            val elapsed = System.currentTimeMillis() - firstAttempt
            // The third attempt is timed from the first failure, not from the second. If the
            // second login takes 2000 ms, elapsed is about 7000, so the function waits another
            // 8000 and retries at about 15 s. The max stops a negative delay when more than 15000
            // ms have passed.
            val remainingDelay = max(0L, 15000 - elapsed)
            delay(remainingDelay)
            success = login(
                email = email,
                password = password,
                mergeFallback = isTvAccount,
                disableConnect = false,
                save = shouldLogin,
                connect = true
            )
            if (!success) {
                saveTempCredentials(email, password)
                clearSettings()
                throwLoginError("login_failed", null)
            }
        }
    }
}
