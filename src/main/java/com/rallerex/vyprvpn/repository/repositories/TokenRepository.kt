/*
 * Supplies an identity token, reusing the one kept in encrypted preferences while its stored
 * expiry time is still in the future and otherwise asking NetworkRepository for a new one and
 * storing it. The token and its expiry time are stored under separate keys in two preference
 * stores. A shared Mutex makes getToken, setToken and clear run one at a time. Any expiry time
 * saved by these paths comes from getTokenExpiry.
 */
package com.rallerex.vyprvpn.repository.repositories

import com.auth0.android.jwt.JWT
import com.rallerex.vyprvpn.repository.preference.EncryptedPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.getString
import com.rallerex.vyprvpn.repository.preference.putString
import com.rallerex.vyprvpn.repository.preference.remove
import app.security.SecurityConfigProvider
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import com.rallerex.vyprvpn.app.common.logging.Logger
import reporting.ErrorReporter
import reporting.ErrorTag
import scope.MainCoroutineScope

class TokenRepository(
    private val networkRepository: NetworkRepository,
    private val vyprPreferences: VyprPreferences,
    private val encryptedPreferences: EncryptedPreferences,

    private val errorReporter: ErrorReporter,
    mainCoroutineScope: MainCoroutineScope?,
    private val coroutineDispatcherProvider: SecurityConfigProvider
) {

    /**
     * Kotlin's Mutex is not reentrant, so code holding it must not call getToken, setToken or
     * clear; cacheToken does not lock, so it can be called while the lock is held.
     */
    private val mutex: Mutex = Mutex()

    /**
     * A failure while caching, including a token without iat or exp, is only logged and reported,
     * and the fetched token is still returned.
     */
    private suspend fun fetchToken(): String? {
        val tokenInfo = networkRepository.getToken().body()
        val token = tokenInfo?.idToken

        Logger.debug("fetchToken: " + if (token != null) "received" else "none")

        if (token != null) {
            try {
                cacheToken(token, getTokenExpiry(token))
            } catch (e: Exception) {
                Logger.error(e)
                errorReporter.reportNonFatal(e, listOf(ErrorTag.Token))
            }
        }

        return token
    }

    /**
     * Returns null when no expiry is stored, when it has passed, when the stored token is empty,
     * or on any exception, so getToken then falls back to the network.
     */
    private suspend fun getCachedToken(): String? {
        try {
            val tokenExpirationTimeInMillis =
                vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.OidcTokenExpirationTimeMillis) ?: return null

            val remaining = tokenExpirationTimeInMillis - System.currentTimeMillis()
            if (remaining <= 0) {
                Logger.debug("getCachedToken: token expired")
                return null
            } else {
                Logger.debug("getCachedToken: $remaining")
            }

            return encryptedPreferences.getString("oidc_token").takeIf { !it.isNullOrEmpty() }
        } catch (e: Exception) {
            Logger.error(e)
            errorReporter.reportNonFatal(e, listOf(ErrorTag.Token))
        }

        return null
    }

    /**
     * The whole cache check and fetch run under the lock, so concurrent callers wait here instead
     * of each fetching a token.
     */
    suspend fun getToken(): String? = withContext(coroutineDispatcherProvider.getFallbackSettings()) {
        Logger.debug("getToken")

        mutex.lock()
        try {
            return@withContext getCachedToken() ?: fetchToken()
        } finally {
            mutex.unlock()
        }
    }

    suspend fun setToken(token: String) {
        withContext(coroutineDispatcherProvider.getFallbackSettings()) {
            Logger.debug("setToken")

            mutex.lock()

            try {
                val tokenExpirationTimeInMillis = getTokenExpiry(token)
                cacheToken(token, tokenExpirationTimeInMillis)
            } catch (e: Exception) {
                Logger.error(e)
                errorReporter.reportNonFatal(e, listOf(ErrorTag.Token))
            } finally {
                mutex.unlock()
            }
        }
    }

    /**
     * The token is written before its expiry time, so a failure in the second write leaves the new
     * token stored beside the previous expiry value.
     */
    suspend fun cacheToken(token: String, tokenExpirationTimeInMillis: Long) {
        Logger.debug("cacheToken: $tokenExpirationTimeInMillis")

        encryptedPreferences.putString("oidc_token", token)
        vyprPreferences.setDataStoreValue(
            VyprPreferences.PreferenceKey.OidcTokenExpirationTimeMillis,
            tokenExpirationTimeInMillis
        )
    }

    suspend fun clear() {
        withContext(coroutineDispatcherProvider.getFallbackSettings()) {
            Logger.debug("clear")

            mutex.lock()
            try {
                encryptedPreferences.remove("oidc_token")
                vyprPreferences.remove(VyprPreferences.PreferenceKey.OidcTokenExpirationTimeMillis)
            } catch (e: Exception) {
                Logger.error(e)
                errorReporter.reportNonFatal(e, listOf(ErrorTag.Token))
            } finally {
                mutex.unlock()
            }
        }
    }

    // The cached token is treated as expired five minutes before the end of its lifetime
    fun getTokenExpiry(token: String): Long =
        JWT(token).run {
            // The lifetime is exp minus iat, added to the device's current time rather than taken
            // from exp itself. For example, a one-hour token (3,600,000 ms) gives now plus
            // 3,300,000 ms.
            expiresAt?.time?.minus(issuedAt?.time
                ?: throw IllegalArgumentException("Token issue date must not be null"))
                    ?: throw IllegalArgumentException("Token expiration date must not be null")
        }.let { tokenLifetimeInMillis ->
            System.currentTimeMillis() + tokenLifetimeInMillis - 5 * 60 * 1000
        }

    companion object {
        /**
         * Returns an empty string instead of null when asString gives null.
         */
        fun getClaim(token: String, name: String) =
            JWT(token).getClaim(name).asString().orEmpty()
    }
}
