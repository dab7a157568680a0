/*
 * Body of a WireGuard connect request: the target server plus the client's public key.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class WireGuardConnectionRequest(
    @SerializedName("Server") val serverId: String?,
    @SerializedName("ClientKey") val publicKey: String
)
