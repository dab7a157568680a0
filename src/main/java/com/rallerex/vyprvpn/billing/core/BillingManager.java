package com.rallerex.vyprvpn.billing.core;

import android.app.Activity;

import java.util.List;

import vc.Continuation;

/**
 * The error codes below are repeated with identical values in Companion; a change to one set must
 * be made in the other too.
 */
public interface BillingManager {
    String ERROR_GOOGLE_PLAY_BILLING = "googlePlay";
    String ERROR_GOOGLE_PLAY_INVALID_SKU_COUNT = "invalidSkuCount";
    String ERROR_GOOGLE_PLAY_PURCHASE_FAILURE = "purchaseFailure";
    String ERROR_GOOGLE_PLAY_SIGN_IN_REQUIRED = "googlePlaySignInRequired";
    String ERROR_GOOGLE_PLAY_UNREACHABLE = "googlePlayUnreachable";
    String ERROR_GOOGLE_PLAY_UPDATE_REQUIRED = "googlePlayUpdateRequired";
    String ERROR_GOOGLE_PLAY_USER_CANCELLED = "userCancelled";
    String ERROR_NO_INTERNET = "noInternet";
    String ERROR_PRODUCT_API_ERROR = "productApiError";
    String ERROR_SUBSCRIPTION_API_FAILURE = "subscriptionFailure";
    String ERROR_SUBSCRIPTION_API_TOKEN_ALREADY_USED = "tokenUsedAlready";
    /**
     * Gives access to the same error codes through the single Companion instance.
     */
    Companion COMPANION = Companion.INSTANCE;

    void subscribe(Object product, Activity activity);
    void setupBillingItems(List<String> productIds);
    BillingManager.Callbacks getCallbacks();
    void setCallbacks(BillingManager.Callbacks callbacks);
    void clear();
    Object getActiveMobileSubscriptions(Continuation<? super List<MobileSubscription>> $completion);

    public interface Callbacks {
        void inAppProductsSuccess(List<SkuItem> skuDetailsList);
        void inAppProductsError(String errorCode);
        void successInAppPurchaseResponse(String productId, String errorCode);
        void subscriptionError(String errorCode);
    }

    /**
     * Its private constructor leaves INSTANCE as the only instance. Each constant here must keep
     * the same value as its namesake in the interface.
     */
    public static final class Companion {
        public static final String ERROR_GOOGLE_PLAY_UNREACHABLE = "googlePlayUnreachable";
        public static final String ERROR_GOOGLE_PLAY_SIGN_IN_REQUIRED = "googlePlaySignInRequired";
        public static final String ERROR_GOOGLE_PLAY_UPDATE_REQUIRED = "googlePlayUpdateRequired";
        public static final String ERROR_GOOGLE_PLAY_BILLING = "googlePlay";
        public static final String ERROR_GOOGLE_PLAY_PURCHASE_FAILURE = "purchaseFailure";
        public static final String ERROR_GOOGLE_PLAY_USER_CANCELLED = "userCancelled";
        public static final String ERROR_SUBSCRIPTION_API_FAILURE = "subscriptionFailure";
        public static final String ERROR_PRODUCT_API_ERROR = "productApiError";
        public static final String ERROR_GOOGLE_PLAY_INVALID_SKU_COUNT = "invalidSkuCount";
        public static final String ERROR_SUBSCRIPTION_API_TOKEN_ALREADY_USED = "tokenUsedAlready";
        public static final String ERROR_NO_INTERNET = "noInternet";

        static final BillingManager.Companion INSTANCE = new BillingManager.Companion();

        private Companion() {
        }
    }
}
