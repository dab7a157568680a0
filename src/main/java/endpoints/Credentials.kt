package endpoints

/**
 * The account id and password sent in the username and password headers.
 */
data class Credentials(
    val userName: String,
    val password: String
)
