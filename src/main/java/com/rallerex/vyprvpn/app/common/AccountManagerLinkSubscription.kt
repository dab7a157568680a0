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
import resource.Resource

/**
 * Every outcome is posted to resultLiveData instead of returned. Only IOException and
 * AuthenticatorException are caught; other exceptions propagate.
 */
internal suspend fun AccountManager.linkSubscription(billingToken: String) {
    if (!connectivity.isConnected()) {
        resultLiveData().postValue(
            Resource(
                Status.ERROR,
                null,
                "internet_error",
                null
            )
        )
        return
    }
    // Missing preference values do not block the link call; they are sent as empty values.
    val skuAny = preferences.getString(VyprPreferences.PreferenceKey.PurchasedSkuId) ?: ""

    // get info from the stored sku info
    val skuId = preferences.getSkuInfo()?.getSkuId(skuAny) ?: ""
    val productDurationType = preferences.getString(VyprPreferences.PreferenceKey.ProductDuration) ?: ""
    val purchaseToken = preferences.getString(VyprPreferences.PreferenceKey.PurchaseToken) ?: ""
    try {
        // Derive a new user token
        val oidcToken = fetchAuthToken()

        val userToken = TokenRepository.deriveToken(oidcToken)

        // The derived token is stored before the link call, so it persists even if linking fails.
        preferences.setString(VyprPreferences.PreferenceKey.UserToken, userToken)

        // Now we can prepare to make the link call
        val billingTokenObject = BillingToken("GOOGLE_PURCHASE_TOKEN", purchaseToken)
        val responseEnvelope = networkRepository.linkSubscription(
            oidcToken,
            billingTokenObject,
            billingToken,
            productDurationType,
            skuId,
            userToken
        )
        val response = responseEnvelope.body()
        val errorBody = responseEnvelope.errorBody()

        // A success status with a null body is still reported as an error.
        if (responseEnvelope.isSuccessful && response != null) {
            // Runs before the success result is posted.
            onSubscriptionLinked()
            resultLiveData().postValue(
                Resource<LinkSubscriptionResponse>(
                    Status.SUCCESS,
                    response,
                    null,
                    null
                )
            )
        } else {
            if (errorBody != null) {
                // If either JSON parse throws, the exception is logged and the error is posted
                // with a null message.
                var safeErrorBody: PlatformErrorResponse? = null
                try {
                    val gson = Gson()
                    safeErrorBody =
                        gson.fromJson(errorBody.string(), PlatformErrorResponse::class.java)
                    safeErrorBody.errorContentMap =
                        gson.fromJson(safeErrorBody.errorContent, Map::class.java as Type)
                } catch (e: Exception) {
                    kd.a_2.a.e(e)
                    safeErrorBody = null
                }
                val err = safeErrorBody?.firstError
                resultLiveData().postValue(Resource(Status.ERROR, null, err, null))
            } else {
                resultLiveData().postValue(Resource(Status.ERROR, null, "subscriptionFailure", null))
            }
        }
    } catch (e: IOException) {
        // Network failures from the token fetch or the link call both land here.
        resultLiveData().postValue(Resource(Status.ERROR, null, "unknown_error", null))
    } catch (ae: AuthenticatorException) {
        resultLiveData().postValue(
            Resource(
                Status.ERROR,
                null,
                "error_oidc_token",
                null
            )
        )
    }
}
