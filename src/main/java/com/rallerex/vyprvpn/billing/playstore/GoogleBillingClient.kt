/*
 * Implements BillingManager on top of the Play Billing client: it loads subscription products,
 * launches the purchase flow, reports purchase results and lists active subscriptions. One lazily
 * built BillingClient is shared with SetupBillingItemsListener. That listener reads callbacks and
 * the price helpers below through this class. Purchase results arrive asynchronously through the
 * update listener. That path either reports the purchases it was given or first queries owned
 * subscriptions. Every outcome is delivered only through the nullable callbacks, so any result
 * produced while callbacks is null is dropped. The price helpers all describe a product by its
 * highest-priced pricing phase across all offers.
 */
package com.rallerex.vyprvpn.billing.playstore

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.rallerex.vyprvpn.billing.core.BillingManager
import com.rallerex.vyprvpn.billing.core.MobileSubscription
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.rallerex.vyprvpn.app.common.logging.Logger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class GoogleBillingClient(private val context: Context) : BillingManager {

    /**
     * Held as a field so the builder can register it; every purchase update is forwarded to
     * onPurchasesUpdated.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases -> onPurchasesUpdated(billingResult, purchases) }

    /**
     * Built on first access, whichever method touches it first; subscriptions are the only product
     * type queried or bought through it.
     */
    internal val billingClient: BillingClient by lazy {
        BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
    }

    /**
     * Read and cleared by getGoogleBillingUnavailableError, so only the first billing-unavailable
     * report asks for sign-in.
     */
    private var firstGoogleLoginCall: Boolean = true

    /**
     * Must be set before results arrive, because every report uses a null-safe call and is
     * silently skipped when this is null.
     */
    override var callbacks: BillingManager.Callbacks? = null

    private fun isGooglePlayServicesAvailable(): Boolean {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    /**
     * Returns at once; SetupBillingItemsListener receives the setup result and then queries
     * product details, so products reach callbacks later.
     */
    override fun setupBillingItems(productIds: List<String>) {
        billingClient.startConnection(
            SetupBillingItemsListener(
                productIds,
                this
            )
        )
    }

    /**
     * productDetails must actually be a ProductDetails, or the cast throws; only its first offer
     * is ever offered.
     */
    override fun subscribe(productDetails: Any, activity: Activity) {
        if (isGooglePlayServicesAvailable()) {
            // No params are built when the first offer or its token is missing; the builder then rejects the empty list
            val productDetailsParamsList = listOfNotNull(
                (productDetails as ProductDetails).subscriptionOfferDetails?.get(0)?.offerToken?.let { offerToken ->
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                        // for a list of offers that are available to the user
                        .setOfferToken(offerToken)
                        .build()
                }
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // This code only covers starting the flow; the purchase outcome later arrives through
            // onPurchasesUpdated.
            val responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).responseCode
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                callbacks?.subscriptionError("googlePlay")
            }
        } else {
            callbacks?.subscriptionError("googlePlayUnreachable")
        }
    }

    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancellation gets its own error code and returns before any fallback query is made.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Logger.log.info("Hiding from user canceled")
            callbacks?.subscriptionError("userCancelled")
            return
        }

        Logger.log.info("Received onPurchaseUpdate")
        // With no purchases in the update, the reported result comes from querying owned
        // subscriptions instead.
        if (purchases.isNullOrEmpty()) {
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
            ) { queriedBillingResult, queriedPurchases ->
                onQueriedPurchasesUpdated(queriedBillingResult, queriedPurchases)
            }
        } else {
            handleInAppPurchaseResponse(billingResult.responseCode, purchases)
        }
    }

    private fun onQueriedPurchasesUpdated(queriedBillingResult: BillingResult, queriedPurchases: List<Purchase>) {
        handleInAppPurchaseResponse(queriedBillingResult.responseCode, queriedPurchases)
    }

    /**
     * Only the first purchase and its first product are reported; for example, OK with an empty
     * list still yields purchaseFailure.
     */
    private fun handleInAppPurchaseResponse(responseCode: Int, purchases: List<Purchase>) {
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases.isNotEmpty()) {
            purchases.first().let { purchase ->
                callbacks?.successInAppPurchaseResponse(purchase.products.first(), purchase.purchaseToken)
            }
        } else {
            callbacks?.subscriptionError("purchaseFailure")
        }
    }

    /**
     * Null means the query failed, while an empty list means it succeeded with no subscriptions.
     */
    override suspend fun getActiveMobileSubscriptions(): List<MobileSubscription>? {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        // The served billing 7.1.1 has no suspending queryPurchasesAsync (billing-ktx), so its
        // callback is awaited here.
        val (billingResult, purchasesList) = suspendCancellableCoroutine { continuation ->
            billingClient.queryPurchasesAsync(params) { result, purchases -> continuation.resume(result to purchases) }
        }

        return if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Pending purchases are left out; the acknowledged flag is passed through so callers
            // can see unacknowledged ones.
            purchasesList.filter { it.purchaseState != Purchase.PurchaseState.PENDING }.map {
                MobileSubscription(it.products.first(), it.purchaseToken, it.isAcknowledged)
            }
        } else {
            null
        }
    }

    override fun clear() {
        Logger.log.info("Shutdown billing service")
        billingClient.endConnection()
    }

    /**
     * Scans every phase of every offer; the strict comparison keeps the earliest phase on ties.
     * For example, phases priced 0 and 9_990_000 micros yield the second. Returns null when there
     * are no offers or phases.
     */
    private fun getMostPricedOfferPhase(productDetails: ProductDetails): ProductDetails.PricingPhase? {
        var highestPriceAmountMicros = Long.MIN_VALUE
        var mostPricedPhase: ProductDetails.PricingPhase? = null

        productDetails.subscriptionOfferDetails?.forEach {
            it.pricingPhases.pricingPhaseList.forEach { phase ->
                if (phase.priceAmountMicros > highestPriceAmountMicros) {
                    highestPriceAmountMicros = phase.priceAmountMicros
                    mostPricedPhase = phase
                }
            }
        }

        return mostPricedPhase
    }

    internal fun getPriceAmountMicros(productDetails: ProductDetails): Long {
        // Micros are millionths of the currency unit; 0 when no phase exists.
        return getMostPricedOfferPhase(productDetails)?.priceAmountMicros ?: 0
    }

    internal fun getCurrencyCode(productDetails: ProductDetails): String {
        return getMostPricedOfferPhase(productDetails)?.priceCurrencyCode ?: ""
    }

    internal fun getSubscriptionPeriod(productDetails: ProductDetails): String {
        return getMostPricedOfferPhase(productDetails)?.billingPeriod ?: ""
    }

    /**
     * This has a side effect: the first call returns googlePlaySignInRequired, and every later
     * call returns googlePlay.
     */
    internal fun getGoogleBillingUnavailableError(): String {
        val error = if (firstGoogleLoginCall) "googlePlaySignInRequired"
        else "googlePlay"
        firstGoogleLoginCall = false
        return error
    }
}
