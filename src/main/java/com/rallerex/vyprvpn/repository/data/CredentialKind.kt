package com.rallerex.vyprvpn.repository.data

/**
 * The kind of credential handed to the platform API with an authority code.
 */
enum class CredentialKind(val value: String) {
    JWT("JWT")
}
