/*
 * Links a Google purchase to the account and reports the outcome through linkSubscriptionState
 * rather than a return value. It reads the stored SKU, duration and purchase token, fetches an
 * OIDC token, takes its customer_id claim as the user token and saves it, then sends everything to
 * networkRepository.linkSubscription. Success, server errors, unreadable error bodies and failures
 * of the I/O or authenticator kind each post a Resource with its own status and message key.
 */
package com.rallerex.vyprvpn.app.common

import android.accounts.AuthenticatorException
import com.rallerex.vyprvpn.repository.apimodel.BillingToken
import com.rallerex.vyprvpn.repository.apimodel.LinkSubscriptionResponse
import com.rallerex.vyprvpn.repository.apimodel.PlatformErrorResponse
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.TokenRepository
import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.Type
import timber.log.Timber

internal suspend fun AccountManager.linkSubscription(billingToken: String) {
    // When offline, an error is posted and the function returns before any preference read, token
    // request or network call.
    if (!networkConnectivity.isNetworkAvailable()) {
        linkSubscriptionState.postValue(
            Resource(
                Status.ERROR,
                null,
                "internet_error",
                null
            )
        )
        return
    }
    // Missing stored values fall back to empty strings, so the link request is still sent, with
    // blank fields instead of stopping.
    val skuAny = preferences.getDataStoreValue(VyprPreferences.PreferenceKey.PurchasedSkuId) ?: ""

    // get info from the stored sku info
    val skuId = preferences.getSkuInfo()?.getSkuId(skuAny) ?: ""
    val productDurationType = preferences.getDataStoreValue(VyprPreferences.PreferenceKey.ProductDuration) ?: ""
    val purchaseToken = preferences.getDataStoreValue(VyprPreferences.PreferenceKey.PurchaseToken) ?: ""
    try {
        // Derive a new user token
        val oidcToken = getOidcToken()

        val userToken = TokenRepository.getClaim(oidcToken, "customer_id")

        // The user token is saved before the link call, so it stays stored even if linking then
        // fails.
        preferences.setDataStoreValue(VyprPreferences.PreferenceKey.UserToken, userToken)

        // Now we can prepare to make the link call
        val billingTokenObject = BillingToken("GOOGLE_PURCHASE_TOKEN", purchaseToken)
        val responseEnvelope = networkRepository.linkSubscription(
            oidcToken,
            billingTokenObject,
            preferences.getDataStoreValue(VyprPreferences.PreferenceKey.BillingOfferingId) ?: "",
            skuId,
            userToken
        )
        val response = responseEnvelope.body()
        val errorBody = responseEnvelope.errorBody()

        // Both conditions are required: a successful response with a null body goes to the else
        // branch, and its message then depends on errorBody.
        if (responseEnvelope.isSuccessful && response != null) {
            // The subscription cache is cleared only after a confirmed link.
            clearSubscriptionCache()
            linkSubscriptionState.postValue(
                Resource<Any>(
                    Status.SUCCESS,
                    response,
                    null,
                    null
                )
            )
        } else {
            if (errorBody != null) {
                var safeErrorBody: PlatformErrorResponse? = null
                try {
                    val gson = Gson()
                    safeErrorBody =
                        gson.fromJson(errorBody.string(), PlatformErrorResponse::class.java)
                    // errorContent holds a second JSON string, which is parsed again into a map.
                    safeErrorBody.errorContentMap =
                        gson.fromJson(safeErrorBody.errorContent, Map::class.java as Type)
                } catch (e: Exception) {
                    Timber.e(e)
                    // Any failure in either parse is logged and leaves safeErrorBody null, so err
                    // is null and the posted error carries no message key.
                    safeErrorBody = null
                }
                val err = safeErrorBody?.getFirstError()
                linkSubscriptionState.postValue(Resource(Status.ERROR, null, err, null))
            } else {
                linkSubscriptionState.postValue(Resource(Status.ERROR, null, "subscriptionFailure", null))
            }
        }
    } catch (e: IOException) {
        // IOException from the token or link call maps to unknown_error, and
        // AuthenticatorException maps to error_oidc_token; any other exception reaches the caller.
        linkSubscriptionState.postValue(Resource(Status.ERROR, null, "unknown_error", null))
    } catch (ae: AuthenticatorException) {
        linkSubscriptionState.postValue(
            Resource(
                Status.ERROR,
                null,
                "error_oidc_token",
                null
            )
        )
    }
}
