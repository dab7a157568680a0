/*
 * Reads and saves the API host name in preferences, and each call blocks the caller's thread until
 * the datastore access completes.
 */
package com.rallerex.vyprvpn.repository.repositories

import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.runBlocking

class TumblerHostsRepository(private val vyprPreferences: VyprPreferences) {
    fun getActualApiHost(): String {
        return runBlocking {
            vyprPreferences.getActualApiHost()
        }
    }

    fun saveApiHost(host: String) {
        runBlocking {
            vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.ApiHostName, host)
        }
    }
}
