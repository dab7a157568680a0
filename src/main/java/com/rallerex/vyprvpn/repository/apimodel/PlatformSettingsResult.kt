/*
 * Holds the parsed platform-settings reply; every field is nullable, so a key missing from the
 * JSON arrives as null.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class PlatformSettingsResult(
    @SerializedName("authorities")
    val authorities: List<String>?,
    @SerializedName("offering_id")
    val offeringId: String?,
    @SerializedName("dapi_base_bath")
    val dapiBasePath: String?,
    @SerializedName("platform_base_path")
    val platformBasePath: String?
)
