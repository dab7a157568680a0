/*
 * Gson binds the customer ID, the subscription ID and the nested "sp" object into this value.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class SubscriptionDetail(
    @SerializedName("customer_id") val customerId: String,
    @SerializedName("subscription_id") val subscriptionId: String,
    @SerializedName("sp") val sp: SpSubscription
)
