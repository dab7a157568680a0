/*
 * Gson model of a price, read from the JSON fields amount and currency.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class UnitCost(
    @SerializedName("amount")
    val amount: Float,
    @SerializedName("currency")
    val currency: String
)
