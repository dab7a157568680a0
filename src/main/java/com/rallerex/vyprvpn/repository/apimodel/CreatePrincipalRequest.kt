/*
 * Gson request body for creating a principal, with snake_case JSON keys.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class CreatePrincipalRequest(
    @SerializedName("communication_locale")
    val communicationLocale: String,
    @SerializedName("email")
    val email: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("password")
    val password: String,
    @SerializedName("username")
    val username: String? = email,
    @SerializedName("authority_code")
    val authorityCode: String? = null,
    @SerializedName("credential_kind")
    val credentialKind: String? = null
)
