package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

/**
 * Example: sp_sku_code "a/b/c" gives subscriptionId "c", because only the last "/" counts.
 */
data class SkuItem(
    @SerializedName("sku_id")
    val skuId: String,
    @SerializedName("addons")
    val addons: List<String>?,
    @SerializedName("licenses")
    val licenses: Long?,
    @SerializedName("sp")
    val sp: Sp,
) {
    // The part of the SKU code after the "/" separator, or the whole code if there is none
    val subscriptionId: String
        get() = sp.spSkuCode.substringAfterLast("/", sp.spSkuCode)
}
