/*
 * Gson model of a credential id with a device username and password read from device_-prefixed
 * keys.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class DeviceCredential(
    @SerializedName("credential_id")
    val credentialId: String,
    @SerializedName("device_username")
    val username: String,
    @SerializedName("device_password")
    val password: String
)
