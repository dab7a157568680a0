/*
 * Defines the billing contract: callers set up billing items, subscribe to an item from an
 * Activity and clear the helper, with results reported through Callbacks. getGoogleInstance builds
 * the Play Store implementation by class name, and the companion's strings serve as error codes.
 */
package com.rallerex.vyprvpn.billing.core

import android.app.Activity
import android.content.Context

interface BillingHelper {

    fun subscribe(item: Any, activity: Activity)

    fun setupBillingItems(attrs: List<String>)

    fun clear()

    /**
     * The listener that getGoogleInstance hands to the implementation's constructor. Successes
     * arrive as SkuItems or as an order ID with a purchase token, and failures arrive as a String.
     */
    interface Callbacks {
        fun inAppProductsSuccess(skuItems: List<SkuItem>)
        fun inAppProductsError(error: String)
        fun successInAppPurchaseResponse(orderId: String, purchaseToken: String)
        fun subscriptionError(error: String)
    }

    companion object {

        const val ERROR_GOOGLE_PLAY_PURCHASE_FAILURE = "purchaseFailure"
        const val ERROR_GOOGLE_PLAY_BILLING_UNAVAILABLE = "googlePlayBillingUnavailable"
        const val ERROR_PRODUCT_API_ERROR = "productApiError"
        const val ERROR_GOOGLE_PLAY_USER_CANCELLED = "userCancelled"
        const val ERROR_GOOGLE_PLAY_INVALID_SKU_COUNT = "invalidSkuCount"
        const val ERROR_GOOGLE_PLAY_BILLING = "googlePlay"
        const val ERROR_NO_INTERNET = "noInternet"
        const val ERROR_SUBSCRIPTION_API_TOKEN_ALREADY_USED = "tokenUsedAlready"
        const val ERROR_SUBSCRIPTION_API_FAILURE = "subscriptionFailure"
        const val ERROR_GOOGLE_PLAY_UNREACHABLE = "googlePlayUnreachable"

        fun getGoogleInstance(context: Context, callbacks: Callbacks): BillingHelper {
            // The Play Store implementation is loaded reflectively through the context's class loader.
            val classLoader = context.javaClass.classLoader
            // The !! throws if the class loader is null. Loading fails if the class is absent,
            // getConstructor needs an exact (Context, Callbacks) signature, and the cast fails
            // unless the class implements BillingHelper.
            return classLoader!!.loadClass("com.rallerex.vyprvpn.billing.playstore.GoogleBillingClient")
                    .getConstructor(Context::class.java, Callbacks::class.java)
                    .newInstance(context, callbacks) as BillingHelper
        }
    }

}
