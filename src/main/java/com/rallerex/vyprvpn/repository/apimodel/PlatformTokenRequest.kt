/*
 * Forms a token request body; Gson writes the jwt property under the "password" key, not "jwt".
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class PlatformTokenRequest(
    @SerializedName("password")
    val jwt: String,
    @SerializedName("authority_code")
    val authorityCode: String,
    @SerializedName("credential_kind")
    val credentialKind: String
)
