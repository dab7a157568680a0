package reporting

/**
 * Reports errors the app recovers from to crash reporting (Sentry), tagged by the part of the app
 * they come from.
 */
interface ErrorReporter {

    fun reportNonFatal(throwable: Throwable, tags: List<ErrorTag>)

    fun reportMessage(message: String, tags: List<ErrorTag>)

    fun logException(throwable: Throwable)
}
