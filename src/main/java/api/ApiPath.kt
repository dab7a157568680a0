package api

/**
 * A base URL for the API client. isHostnameToBeOverridden is true when the host comes from the
 * VPN test settings; such calls skip the DNS tumbler.
 */
data class ApiPath(
    val path: String,
    val isHostnameToBeOverridden: Boolean
)
