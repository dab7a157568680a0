package n6

import io.sentry.Sentry
import io.sentry.android.core.SentryAndroidOptions

/**
 * Sentry's options as SentryManager starts it: crashes are caught only with crash reporting on,
 * and ANR reports follow "improve VyprVPN". The manifest's DSN is empty (the product's own is not
 * known): Sentry's own configuration (the sentry.dsn system property, SENTRY_DSN or
 * sentry.properties) may give it, as the start and the tests do with the Sentry receiver.
 */
class SentryOptionsConfigurator(
    private val improveVyprVpn: Boolean,
    private val crashReporting: Boolean
) : Sentry.OptionsConfiguration<SentryAndroidOptions> {

    override fun configure(options: SentryAndroidOptions) {
        options.isEnableUncaughtExceptionHandler = crashReporting
        options.isAnrEnabled = improveVyprVpn
        options.isEnableExternalConfiguration = true
    }
}
