/*
 * Receives the outcome of the billing connection started by setupBillingItems. On success it
 * queries subscription details for all requested ids. It then sorts the results by top phase price
 * and converts them to SkuItems for callbacks. Setup failures become inAppProductsError codes.
 */
package com.rallerex.vyprvpn.billing.playstore

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.ProductDetails
import com.rallerex.vyprvpn.billing.core.SkuItem
import com.rallerex.vyprvpn.app.common.logging.Logger

internal class SetupBillingItemsListener(
    private val productIds: List<String>,
    private val client: GoogleBillingClient
) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Logger.log.info("Billing setup finished")

                // Every id is requested as a subscription, matching the type that subscribe and
                // the purchase queries use.
                val productList = productIds.map { productId ->
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                }

                val queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build()

                client.billingClient.queryProductDetailsAsync(queryProductDetailsParams, this::onProductDetailsResult)
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                // Repeated unavailability switches from the sign-in error to the generic one
                // through the client's flag.
                client.callbacks?.inAppProductsError(client.getGoogleBillingUnavailableError())
            }
            else -> {
                client.callbacks?.inAppProductsError("googlePlay")
            }
        }
    }

    /**
     * This only logs; nothing reconnects, so a later setupBillingItems call is needed to connect
     * again.
     */
    override fun onBillingServiceDisconnected() {
        Logger.log.info("Billing service disconnected")
    }

    private fun onProductDetailsResult(billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
        val productDetails = productDetailsList as MutableList

        // At least two products must come back; fewer are reported as invalidSkuCount.
        if (productDetails.size >= 2) {
            // The list is sorted in place, highest-priced product first.
            productDetails.sortByDescending(client::getPriceAmountMicros)

            val skuItems = productDetails.map {
                // The micros are converted to units, so 9_990_000 becomes 9.99; period and
                // currency come from the same highest-priced phase.
                SkuItem(client.getSubscriptionPeriod(it), client.getPriceAmountMicros(it) / 1000000.0, client.getCurrencyCode(it), it)
            }

            client.callbacks?.inAppProductsSuccess(skuItems)
        } else {
            client.callbacks?.inAppProductsError("invalidSkuCount")
            Logger.log.info("Incorrect number of skus")
        }
    }
}
