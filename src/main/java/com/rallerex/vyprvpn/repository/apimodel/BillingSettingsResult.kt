/*
 * Holds the billing-settings response that Gson maps from JSON: an enabled flag, the authorities,
 * an offering id and two base paths. Every field except the flag is nullable.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class BillingSettingsResult(
    @SerializedName("enabled")
    val isNewBillingEnabled: Boolean,
    @SerializedName("authorities")
    val authorities: List<String>?,
    @SerializedName("offering_id")
    val offeringId: String?,
    @SerializedName("dapi_base_bath")
    val dapiBasePath: String?,
    @SerializedName("platform_base_path")
    val platformBasePath: String?
)
