/*
 * Holds a returned jwt and its expiresIn number, parsed by Gson.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class PlatformToken(
    @SerializedName("jwt")
    val jwt: String,
    @SerializedName("jwtExpiresIn")
    val expiresIn: Int
)
