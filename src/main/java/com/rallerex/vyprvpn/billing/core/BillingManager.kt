/*
 * Declares billing operations whose outcomes are reported through a settable Callbacks listener,
 * not through return values. The one exception is getActiveMobileSubscriptions, a suspend call
 * that returns its list. Failures arrive as plain string codes, defined in the companion object.
 */
package com.rallerex.vyprvpn.billing.core

import android.app.Activity

interface BillingManager {

    /**
     * Nullable, so an implementation may have no listener to report to.
     */
    var callbacks: Callbacks?

    fun subscribe(productDetails: Any, activity: Activity)

    fun setupBillingItems(productIds: List<String>)

    fun clear()

    /**
     * The result is nullable, so a caller must handle null as well as an empty list.
     */
    suspend fun getActiveMobileSubscriptions(): List<MobileSubscription>?

    interface Callbacks {
        fun inAppProductsSuccess(skuDetailsList: List<SkuItem>)
        fun inAppProductsError(errorCode: String)
        fun successInAppPurchaseResponse(productId: String, purchaseToken: String)
        fun subscriptionError(errorCode: String)
    }

    /**
     * These are plain String values, the same type as the errorCode parameters of Callbacks.
     */
    companion object {
        const val ERROR_GOOGLE_PLAY_UNREACHABLE = "googlePlayUnreachable"
        const val ERROR_GOOGLE_PLAY_SIGN_IN_REQUIRED = "googlePlaySignInRequired"
        const val ERROR_GOOGLE_PLAY_UPDATE_REQUIRED = "googlePlayUpdateRequired"
        const val ERROR_GOOGLE_PLAY_BILLING = "googlePlay"
        const val ERROR_GOOGLE_PLAY_PURCHASE_FAILURE = "purchaseFailure"
        const val ERROR_GOOGLE_PLAY_USER_CANCELLED = "userCancelled"
        const val ERROR_SUBSCRIPTION_API_FAILURE = "subscriptionFailure"
        const val ERROR_PRODUCT_API_ERROR = "productApiError"
        const val ERROR_GOOGLE_PLAY_INVALID_SKU_COUNT = "invalidSkuCount"
        const val ERROR_SUBSCRIPTION_API_TOKEN_ALREADY_USED = "tokenUsedAlready"
        const val ERROR_NO_INTERNET = "noInternet"
    }
}
