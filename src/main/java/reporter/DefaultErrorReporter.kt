package reporter

import io.sentry.Sentry
import reporting.ErrorReporter
import reporting.ErrorTag
import timber.log.Timber

/** The app's ErrorReporter: logs each error and sends it to Sentry (a no-op while Sentry is off). */
class DefaultErrorReporter : ErrorReporter {

    override fun reportNonFatal(throwable: Throwable, tags: List<ErrorTag>) {
        Timber.e(throwable)
        Sentry.captureException(throwable) { scope ->
            tags.forEach { scope.setTag(it.name, "true") }
        }
    }

    override fun reportMessage(message: String, tags: List<ErrorTag>) {
        Timber.e(message)
        Sentry.captureMessage(message) { scope ->
            tags.forEach { scope.setTag(it.name, "true") }
        }
    }

    override fun logException(throwable: Throwable) {
        Timber.e(throwable)
        Sentry.captureException(throwable)
    }
}
