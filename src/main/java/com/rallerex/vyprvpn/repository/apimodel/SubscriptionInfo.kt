/*
 * Wraps the "items" array of Subscription records; it is null when the JSON omits that key.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class SubscriptionInfo(
    @SerializedName("items") val items: MutableList<Subscription>?
)
