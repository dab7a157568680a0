package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Server location item class
 */
data class Location(
        @Expose @SerializedName(value = "basename") val basename: String,
        @Expose @SerializedName(value = "country_code") val countryCode: String,
        @Expose @SerializedName(value = "hostname") val hostname: String,
        @Expose @SerializedName(value = "ip") val ip: String,
        @Expose @SerializedName(value = "latitude") val latitude: Double? = null,
        @Expose @SerializedName(value = "longitude") val longitude: Double? = null,
        @Expose @SerializedName(value = "name") val name: String,
        @Expose @SerializedName(value = "protocols") val protocols: List<String>,
        @Expose @SerializedName(value = "rank") val rank: String? = null,
        @Expose @SerializedName(value = "region") val region: String,
        @Expose @SerializedName(value = "server_type") val serverType: String,
        @Expose @SerializedName(value = "protocol_config") val protocolConfig: ProtocolConfig? = null,
        @Expose @SerializedName(value = "hub") val hub: String? = null,
        @Expose @SerializedName(value = "serverid") val serverId: String? = null,
        @Expose @SerializedName(value = "status") val status: String? = null,
        @Expose @SerializedName(value = "spoke_id") val spokeId: String? = null
)
