package wireguard

/**
 * A WireGuard connection registered at the API, kept in the preferences as JSON so that it can be
 * checked, reused and removed later. host is the API host of the location; spokeId, hubId and
 * urlOverrideKey (the location's WireGuard URL) pick the endpoint the same way registration did.
 */
data class WireGuardConnection(
    val publicKey: String,
    val preSharedKey: String,
    val hostname: String,
    val host: String,
    val hubId: String? = null,
    val spokeId: String? = null,
    val urlOverrideKey: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    var lastUsage: Long = createdAt,
    // What BusinessLogicVpn builds the tunnel's config from when it reuses the connection.
    val connectionId: String? = null,
    val privateKey: String = "",
    val serverPublicKey: String = "",
    val endpoint: String = "",
    val dnsServers: List<String> = emptyList(),
    val address: String = ""
)
