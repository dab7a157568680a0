/*
 * Fetches platform settings from the network once and keeps them in memory for later callers.
 * getPlatformSettings runs on the context from getFallbackSettings and takes the mutex. It then
 * returns the cached result or calls fetchPlatformSettings. A successful fetch also writes the
 * offering id and both base path suffixes into VyprPreferences before caching the result.
 */
package com.rallerex.vyprvpn.repository.repositories

import com.rallerex.vyprvpn.repository.apimodel.PlatformSettingsResult
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey.BillingOfferingId
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey.DapiBasePathSuffix
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey.PlatformBasePathSuffix
import app.security.SecurityConfigProvider
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class PlatformSettingsRepository(
    private val networkRepository: NetworkRepository,
    private val vyprPreferences: VyprPreferences,
    private val coroutineDispatcherProvider: SecurityConfigProvider
) {

    /**
     * Stays null until a fetch succeeds, so a failed or empty response makes the next call try
     * again.
     */
    private var settings: PlatformSettingsResult? = null
    private val mutex = Mutex() // Ensure that only one coroutine fetches platformSettings

    suspend fun getPlatformSettings(): PlatformSettingsResult? {
        return withContext(coroutineDispatcherProvider.getFallbackSettings()) {
            // This will suspend if another coroutine is fetching the platformSettings
            mutex.withLock {
                // If platformSettings is already set, return it
                if (settings != null) {
                    return@withContext settings
                }
                // Otherwise, fetch it and set the platformSettings
                return@withContext fetchPlatformSettings()
            }
        }
    }

    private suspend fun fetchPlatformSettings(): PlatformSettingsResult? = withContext(coroutineDispatcherProvider.getFallbackSettings()) {
        val response = networkRepository.getPlatformSettings("production")
        val platformSettings = response.body()

        return@withContext if (response.isSuccessful && platformSettings != null) {
            // Only non-null fields are written, so a field missing from the response leaves that
            // preference untouched here.
            platformSettings.offeringId?.let { vyprPreferences.setDataStoreValue(BillingOfferingId, it) }
            platformSettings.platformBasePath?.let { vyprPreferences.setDataStoreValue(PlatformBasePathSuffix, it) }
            platformSettings.dapiBasePath?.let { vyprPreferences.setDataStoreValue(DapiBasePathSuffix, it) }
            settings = platformSettings
            platformSettings
        } else {
            // A failure is not cached; the caller gets null, and a later call after the mutex is
            // released fetches again.
            null
        }
    }
}
