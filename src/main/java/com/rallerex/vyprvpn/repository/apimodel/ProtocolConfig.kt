/*
 * Maps a JSON object of per-protocol settings to typed fields; each key is optional and stays null
 * when absent.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.rallerex.vyprvpn.app.apimodel.Protocol

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * SerializedName binds keys such as "Chameleon:v2" that are not valid Kotlin names; Expose matters
 * only to a Gson built with excludeFieldsWithoutExposeAnnotation.
 */
data class ProtocolConfig(
    @SerializedName("Chameleon")
    @Expose
    val chameleonV1: Protocol? = null,
    @SerializedName("Chameleon:v2")
    @Expose
    val chameleonV2: Protocol? = null,
    @SerializedName("Chameleon:v3")
    @Expose
    val chameleonV3: Protocol? = null,
    @SerializedName("OpenVPN-256")
    @Expose
    val openVPN256: Protocol? = null,
    @SerializedName("WireGuard")
    @Expose
    val wireGuard: WireGuardProtocol? = null
)
