/*
 * Holds a promotion token as a kind plus a coupon code, mapped by Gson.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class PromotionToken(
    @SerializedName("kind")
    val kind: String,
    @SerializedName("coupon_code")
    val couponCode: String
)
