package com.rallerex.vyprvpn.repository.data

/**
 * The sign-in authority sent as authority_code to the platform API.
 */
enum class AuthorityCode(val value: String) {
    GOOGLE("GOOGLE")
}
