package n6

import io.sentry.Sentry
import io.sentry.android.core.SentryAndroidOptions

/**
 * Sentry's options as SentryManager starts it: crashes are caught only with crash reporting on,
 * and ANR reports follow "improve VyprVPN".
 */
class SentryOptionsConfigurator(
    private val improveVyprVpn: Boolean,
    private val crashReporting: Boolean
) : Sentry.OptionsConfiguration<SentryAndroidOptions> {

    override fun configure(options: SentryAndroidOptions) {
        options.isEnableUncaughtExceptionHandler = crashReporting
        options.isAnrEnabled = improveVyprVpn
    }
}
