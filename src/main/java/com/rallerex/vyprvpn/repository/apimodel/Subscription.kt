/*
 * Holds one subscription record that Gson maps from JSON, with each property bound to the
 * snake_case key in its annotation.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class Subscription(
    @SerializedName("id") val id: String,
    @SerializedName("customer_id") val customerId: String,
    @SerializedName("is_good_standing") val isGoodStanding: Boolean,
    @SerializedName("is_terminated") val isTerminated: Boolean,
    @SerializedName("sp_subscription_id") val spSubscriptionId: String
)
