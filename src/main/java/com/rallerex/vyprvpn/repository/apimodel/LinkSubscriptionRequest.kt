package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

/**
 * Request body for linking a subscription; the billing and promotion tokens are both optional.
 */
data class LinkSubscriptionRequest(
        @SerializedName("billing_token") val billingToken: BillingToken? = null,
        @SerializedName("currency") val currency: String? = null,
        @SerializedName("offering_id") val offeringId: String,
        @SerializedName("promotion_token") val promotionToken: PromotionToken? = null,
        @SerializedName("sku_id") val skuId: String
)
