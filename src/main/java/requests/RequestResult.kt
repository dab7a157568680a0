package requests

/**
 * The outcome of one API request as ConnectionLogger records it: its name, whether it succeeded,
 * the HTTP status code, how long it took (ms) and, on failure, the error text.
 */
data class RequestResult(
    val name: String,
    val success: Boolean,
    val statusCode: Int,
    val duration: Long,
    val error: String? = null
)
