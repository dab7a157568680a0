package com.rallerex.vyprvpn.app.service.data

import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class UriConverter(
    vyprPreference: VyprPreferences,
    appCoroutineScope: CoroutineScope,
) {
    /**
     * Blocks the constructing thread until the stored host is read, so URLs built before the flow
     * first emits already have a host.
     */
    private var actualApiHost: String = runBlocking { vyprPreference.getActualApiHost() }

    init {
        appCoroutineScope.launch {
            vyprPreference.getDataStoreFlow(VyprPreferences.PreferenceKey.ApiHostName).collectLatest {
                actualApiHost = it
            }
        }
    }

    /**
     * Locale.US keeps the result independent of the device locale; under Turkish rules "IT" would
     * not become "it".
     */
    fun getFlagUrl(countryCode: String) = "${"https://"}$actualApiHost/images/vpn_flags/96/${countryCode.lowercase(Locale.US)}.png"
}
