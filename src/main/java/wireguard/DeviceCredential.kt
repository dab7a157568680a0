package wireguard

/**
 * A device credential issued to an account; the ids name it in the platform API's path.
 */
data class DeviceCredential(
    val credentialId: String,
    val customerId: String,
    val principalId: String
)
