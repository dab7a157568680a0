/*
 * Value type holding a subscription period, a numeric price with its currency code, and untyped
 * product details.
 */
package com.rallerex.vyprvpn.billing.core

data class SkuItem(
    val subscriptionPeriod: String,
    val price: Double,
    val priceCurrencyCode: String,
    val productDetails: Any
)
