/*
 * Gson mapping of one store subscription: its codes, an optional list of States and whether it is
 * active.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class SpSubscription(
    @SerializedName("sp_code")
    val spCode: String,
    @SerializedName("sp_sku_code")
    val spSkuCode: String,
    @SerializedName("states")
    val states: List<States>?,
    @SerializedName("is_active")
    val isActive: Boolean,
)
