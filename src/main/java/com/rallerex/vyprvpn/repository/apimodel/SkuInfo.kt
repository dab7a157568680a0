/*
 * Gson mapping of a store offering and its SKU items.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class SkuInfo(
    @SerializedName("geo_currency")
    val geoCurrency: String,
    @SerializedName("offering_id")
    val offeringId: String,
    @SerializedName("sp_code")
    val spCode: String,
    @SerializedName("items")
    val items: List<SkuItem>?,
) {
    /**
     * Compares with each item's subscriptionId, so for an sp_sku_code of "x/y" pass "y"; gives
     * null when items is null or nothing matches.
     */
    fun getSkuId(spSkuCode: String): String? {
        return items?.firstOrNull {
            it.subscriptionId == spSkuCode
        }?.skuId
    }
}
