/*
 * Gson mapping pairing a store code with its SKU code.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class Sp(
    @SerializedName("sp_code")
    val spCode: String,
    @SerializedName("sp_sku_code")
    val spSkuCode: String,
)
