/*
 * Gson model pairing a kind string with a purchase token for JSON.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class BillingToken(
    @SerializedName("kind")
    val kind: String,
    @SerializedName("google_purchase_token")
    val purchaseToken: String
)
