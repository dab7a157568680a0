/*
 * Wraps the url of the WireGuard protocol entry, which stays null when the key is absent.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class WireGuardProtocol(
    @Expose
    @SerializedName("url") val url: String? = null
)
