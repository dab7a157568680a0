package reporting

/** The part of the app a reported error comes from; sent as a Sentry tag. */
enum class ErrorTag {
    Token,
    Auth,
}
