package com.rallerex.vyprvpn.app.service.data

import com.rallerex.vyprvpn.app.VpnApplication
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
        instance = this
    }

    /**
     * The older client's form: an API host name, or a URL on it, moved to the current API host.
     * A bare host gives the bare current host (the callers add the scheme); a URL keeps its path
     * and query and is given https.
     */
    fun convertUri(uri: String): String {
        val hostStart = uri.indexOf("://").let { if (it < 0) 0 else it + 3 }
        val hostEnd = uri.indexOf('/', hostStart).let { if (it < 0) uri.length else it }
        return (if (hostStart > 0) "https://" else "") + actualApiHost + uri.substring(hostEnd)
    }

    companion object {
        private var instance: UriConverter? = null

        /** The app's converter; the older client reaches it here rather than by injection. */
        @JvmStatic
        @Synchronized
        fun getInstance(): UriConverter = instance
            ?: VpnApplication.instance.let { UriConverter(it.vyprPreferences, it.appCoroutineScope) }
    }

    /**
     * Locale.US keeps the result independent of the device locale; under Turkish rules "IT" would
     * not become "it".
     */
    fun getFlagUrl(countryCode: String) = "${"https://"}$actualApiHost/images/vpn_flags/96/${countryCode.lowercase(Locale.US)}.png"
}
