/*
 * Value type holding one subscription's product id, its purchase token and whether it is
 * acknowledged.
 */
package com.rallerex.vyprvpn.billing.core

data class MobileSubscription(
    val productId: String,
    val purchaseToken: String,
    val isAcknowledged: Boolean
)
