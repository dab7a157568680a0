/*
 * Carries the id_token, scope and token_type fields that Gson reads from a token response.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class TokenInfo(
    @SerializedName("id_token") val idToken: String,
    @SerializedName("scope") val scope: String,
    @SerializedName("token_type") val tokenType: String
)
