package com.rallerex.vyprvpn.repository

/**
 * Web pages whose address the account settings' "registry" map may give; defaultValue is used
 * when it does not.
 */
enum class DefaultUrlRegistry(val dataStoreKey: String, val defaultValue: String) {
    PRIVACY_POLICY("privacy_policy", "https://www.provider.example/privacy-policy")
}
