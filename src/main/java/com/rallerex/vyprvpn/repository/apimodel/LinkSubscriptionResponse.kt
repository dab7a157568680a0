package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

/**
 * Response from LinkSubscription api
 */
data class LinkSubscriptionResponse(
        @SerializedName("principal_id") val principalId: String,
        @SerializedName("customer_id") val customerId: String,
        @SerializedName("sp_code") val spCode: String,
        @SerializedName("sp_subscription_id") val spSubscriptionId: String
)
