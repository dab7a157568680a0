/*
 * Starts Sentry reporting when either the crash-reporting or the improve-VyprVPN preference is on,
 * and shuts it down if both are off after this instance started it earlier. Both preferences are
 * read with runBlocking, so init blocks the calling thread until the reads finish.
 */
package com.rallerex.vyprvpn.app.common.analytics

import com.rallerex.vyprvpn.app.Hilt_VpnApplication
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.User
import kotlinx.coroutines.runBlocking
import n6.SentryOptionsConfigurator

class SentryManager(
    private val application: Hilt_VpnApplication,
    private val vyprPreferences: VyprPreferences
) {
    /**
     * Set only after a successful start, so the shutdown branch runs only when this same instance
     * started Sentry before.
     */
    private var initialized = false

    fun init() {
        val crashReporting = runBlocking { vyprPreferences.isCrashReporting() }
        val improveVyprVpn = runBlocking { vyprPreferences.isImproveVyprVpnEnabled() }

        when {
            improveVyprVpn || crashReporting -> {
                SentryAndroid.init(application, SentryOptionsConfigurator(improveVyprVpn, crashReporting))
                Sentry.configureScope {
                    // Every event's user is tagged with the configured release string in the
                    // username field.
                    it.user = User().apply { username = Sentry.getCurrentHub().options.release }
                }
                initialized = true
            }
            // Both settings are off: shut down a previously started Sentry
            initialized -> {
                SentryAndroid.init(application) {
                    Sentry.close()
                }
            }
        }
    }
}
