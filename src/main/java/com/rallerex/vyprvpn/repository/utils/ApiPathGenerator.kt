/*
 * Builds the hosts and URLs the API client calls, swapping in test hostnames when VPN test mode is
 * enabled and a test host is set. Each ApiPath carries a flag that is true only when a test
 * hostname was used. Hostnames and path suffixes come from VyprPreferences, and every method
 * suspends to read them.
 */
package com.rallerex.vyprvpn.repository.utils

import api.ApiPath
import com.rallerex.vyprvpn.repository.apimodel.BasePathType
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import urls.normalizeUrl
import java.net.URL

class ApiPathGenerator(
    private val vyprPreferences: VyprPreferences
) {

    suspend fun getBasePath(basePathType: BasePathType): ApiPath {
        val vpnTestApiHostname = getVpnTestApiHostname()
        // A blank or null test hostname, or test mode being off, falls back to the stored actual
        // API host with the override flag false.
        val (hostname, isHostnameToBeOverridden) = if (!vpnTestApiHostname.isNullOrBlank()) {
            vpnTestApiHostname to true
        } else {
            vyprPreferences.getActualApiHost() to false
        }

        // A missing suffix, or a suffix of exactly "/", adds nothing, so the host is used alone.
        // For example, host "h" with suffix "/v1" gives "h/v1", while suffix "/" gives "h". The
        // result is then normalized.
        val basePath = when (basePathType) {
            BasePathType.PLATFORM -> vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.PlatformBasePathSuffix)
            BasePathType.DAPI -> vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.DapiBasePathSuffix)
            BasePathType.NONE -> null
        }.orEmpty()

            .takeIf { it != "/" }
            .orEmpty()
            .let { hostname + it }

        return ApiPath(
            path = basePath.normalizeUrl(),
            isHostnameToBeOverridden = isHostnameToBeOverridden
        )
    }

    /**
     * Uses the fixed validation host unless a test host applies (override flag true). Otherwise,
     * when useInternalHost is set, it uses the stored actual host, but only if that differs from
     * the default API host; the flag stays false in that case.
     */
    suspend fun getValidationApiPath(useInternalHost: Boolean): ApiPath {
        var path = "validation.api.provider.example"
        var overridePath = false

        val testHost = getVpnTestValidationApiHostname()
        if (!testHost.isNullOrBlank()) {
            path = testHost
            overridePath = true
        } else if (useInternalHost) {
            val actualApiHost = vyprPreferences.getActualApiHost()
            if (actualApiHost != "api.provider.example") {
                path = actualApiHost
            }
        }

        return ApiPath(path.normalizeUrl(), overridePath)
    }

    suspend fun getVpnTestApiHostname(): String? {
        return if (vyprPreferences.isVpnTestModeEnabled()) vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.VpnTestApiHostname) else null
    }

    suspend fun getVpnTestValidationApiHostname(): String? {
        return if (vyprPreferences.isVpnTestModeEnabled()) vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.VpnTestValidationApiHostname) else null
    }

    suspend fun getWireGuardUrlOverride(wireGuardUrl: String?, wireGuardPath: String?): String? {
        val overriddenUrl = replaceWithTestHost(wireGuardUrl)
        return when {
            // A null or empty URL yields null, and a non-null path is joined with a single "/".
            overriddenUrl.isNullOrEmpty() -> null
            wireGuardPath == null -> overriddenUrl
            else -> "$overriddenUrl/$wireGuardPath"
        }
    }

    suspend fun replaceWithTestHost(url: String?): String? {
        if (url == null) {
            return null
        }

        val testApiHostname = getVpnTestApiHostname()
        if (testApiHostname.isNullOrBlank()) {
            return url
        }

        // Throws MalformedURLException when the URL has no valid protocol. Only URLs on the
        // default API host are rewritten; all others are returned unchanged.
        val uri = URL(url)
        if (uri.host != "api.provider.example") {
            return url
        }

        // The test hostname must itself parse as a URL, including its protocol. The result keeps
        // the original path but takes protocol, host and port from the test URL; a port of -1
        // means none is written. The original URL's query and fragment are dropped, because only
        // its path is copied.
        val testUri = URL(testApiHostname)
        return URL(testUri.protocol, testUri.host, testUri.port, uri.path).toString()
    }
}
