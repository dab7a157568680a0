package com.rallerex.vyprvpn.app.ui.plans

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.livedata.SingleLiveEvent
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.common.linkSubscription as linkPurchase
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger
import com.rallerex.vyprvpn.app.common.logging.Logger
import com.rallerex.vyprvpn.billing.core.BillingManager
import com.rallerex.vyprvpn.billing.core.SkuItem
import com.rallerex.vyprvpn.repository.apimodel.Settings
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import reporting.ErrorReporter
import java.util.regex.Pattern

class PlansViewModel(
    application: Application,
    private val preferences: VyprPreferences,
    val accountManager: AccountManager,
    private val errorReporter: ErrorReporter,
    val logger: ConnectionLogger,
    val billingManager: BillingManager
) : AndroidViewModel(application), BillingManager.Callbacks {

    var firstLoad = true
    val settingsLiveData = MutableLiveData<Resource<Settings>>()
    val inAppProductsLiveData: SingleLiveEvent<Resource<List<SkuItem>?>> = SingleLiveEvent()
    /** The outcome of a purchase started with [BillingManager.subscribe]. */
    val subscriptionLiveData: SingleLiveEvent<Resource<Any?>> = SingleLiveEvent()
    /** Linking a purchase to the account: LOADING with a [SubscriptionProgressState], then SUCCESS or ERROR. */
    val mobileSubscriptionState: SingleLiveEvent<Resource<Any?>> = SingleLiveEvent()

    /** Progress shown while a purchase is linked: subscribing, then synchronizing the account. */
    enum class SubscriptionProgressState { SUBSCRIBING, SYNCHRONIZING }

    /** Why linking a purchase failed: the link call itself, or syncing the account after it. */
    enum class SubscriptionError { LINKING, ACCOUNT_SYNC }

    init {
        billingManager.callbacks = this
    }

    private suspend fun getSkuList(): List<String> {
        val skuInfo = accountManager.getSKUs()
        return skuInfo.data?.items?.map { it.subscriptionId } ?: emptyList()
    }

    private fun getBillingHelper(): BillingManager? = billingManager

    // Posted: the billing client reports product details on its own background thread.
    override fun inAppProductsError(errorId: String) {
        inAppProductsLiveData.postValue(Resource(Status.ERROR, null, errorId, null))
    }

    override fun inAppProductsSuccess(data: List<SkuItem>) {
        inAppProductsLiveData.postValue(Resource(Status.SUCCESS, data, null, null))
    }

    /**
     * Downloads skus and starts up billing
     */
    fun getSkuDetails() {
        // postValue lets LOADING be set from any thread. Later results are set on the main
        // dispatcher.
        inAppProductsLiveData.postValue(Resource(Status.LOADING, null, null, null))
        viewModelScope.launch {
            try {
                val skuList = getSkuList()
                launch(Dispatchers.Main) {
                    if (skuList.isNotEmpty()) {
                        Logger.log("Downloaded Sku from products API. Setting up billing. skus is $skuList")
                        try {
                            getBillingHelper()?.setupBillingItems(skuList)
                        } catch (ex: Exception) {
                            // Setup failures are only reported, so inAppProductsLiveData keeps
                            // LOADING unless a callback fires.
                            errorReporter.logException(ex)
                        }
                    } else {
                        Logger.log("Products API returned with code")
                        inAppProductsLiveData.value = Resource(Status.ERROR, null, "productApiError", null)
                    }
                }
            } catch (ex: Throwable) {
                // A failure while fetching the sku list is reported as noInternet. An empty list
                // is reported as productApiError instead.
                inAppProductsLiveData.value = Resource(Status.ERROR, null, "noInternet", null)
            }
        }
    }

    override fun subscriptionError(errorId: String) {
        subscriptionLiveData.value = Resource(Status.ERROR, null, errorId, null)
    }

    /**
     * Saves the purchased sku and token, then passes the purchase currency on to the account manager.
     */
    override fun successInAppPurchaseResponse(skuId: String, token: String) {
        runBlocking {
            // Empty values are skipped, so a previously stored sku or token is kept.
            if (!TextUtils.isEmpty(skuId)) {
                preferences.setDataStoreValue(VyprPreferences.PreferenceKey.PurchasedSkuId, skuId)
            }
            if (!TextUtils.isEmpty(token)) {
                preferences.setDataStoreValue(VyprPreferences.PreferenceKey.PurchaseToken, token)
            }
        }
        // Currency comes from the first loaded product, or is empty when none are loaded.
        val skuItem = inAppProductsLiveData.value?.data?.firstOrNull()
        logger.logBuyEvent(skuItem?.priceCurrencyCode ?: "")
        linkSubscription(token)
    }

    /**
     * Links the stored purchase to the account (create-subscription), then reads the account's
     * subscription state (grace period, on hold).
     */
    fun linkSubscription(billingToken: String) {
        mobileSubscriptionState.value = Resource(Status.LOADING, null, null, SubscriptionProgressState.SUBSCRIBING)
        val linkState = accountManager.linkSubscriptionState
        // The value already held when observing starts belongs to an earlier link and is skipped.
        val previous = linkState.value
        linkState.observeForever(object : Observer<Resource<Any>> {
            override fun onChanged(value: Resource<Any>) {
                if (value === previous || value.status == Status.LOADING) return
                linkState.removeObserver(this)
                if (value.status == Status.SUCCESS) {
                    syncAccount()
                } else {
                    mobileSubscriptionState.value = Resource(Status.ERROR, null, value.message, SubscriptionError.LINKING)
                }
            }
        })
        viewModelScope.launch { accountManager.linkPurchase(billingToken) }
    }

    /** After a successful link: refreshes the subscription state and reports the outcome. */
    fun syncAccount() {
        mobileSubscriptionState.value = Resource(Status.LOADING, null, null, SubscriptionProgressState.SYNCHRONIZING)
        viewModelScope.launch {
            try {
                accountManager.checkSubscriptionState()
                mobileSubscriptionState.value = Resource(Status.SUCCESS, null, null, null)
            } catch (e: Exception) {
                errorReporter.logException(e)
                mobileSubscriptionState.value = Resource(Status.ERROR, null, e.message, SubscriptionError.ACCOUNT_SYNC)
            }
        }
    }

    /** Loads the plans: the SKUs the API offers, then their details from the billing client. */
    fun loadProducts() = getSkuDetails()

    /** Reads whether the account is in a grace period or on hold. */
    suspend fun getFeatureState(): Pair<Boolean, Boolean> = Pair(
        preferences.getDataStoreValue(VyprPreferences.PreferenceKey.PlayAccountInGracePeriod) == true,
        preferences.getDataStoreValue(VyprPreferences.PreferenceKey.PlayAccountOnHold) == true
    )

    override fun onCleared() {
        billingManager.clear()
    }

    fun saveLastLogin(login: String) {
        // Blocks the calling thread until the write completes.
        runBlocking {
            preferences.setDataStoreValue(VyprPreferences.PreferenceKey.LastSuccessLogin, login)
        }
    }

    fun getUserEmail(): String = runBlocking {
        // Returns an empty string when no email is stored.
        preferences.getDataStoreValue(VyprPreferences.PreferenceKey.Email) ?: ""
    }

    companion object {
        fun getPeriodInMonths(periodString: String): Int {
            var result = 0
            // Years count as 365 days, months as 30 and weeks as 7; the total is then turned into
            // whole months. The pattern is anchored at the start, so text not starting with P adds
            // nothing and gives 0.
            val p = Pattern.compile("^P((\\d)*Y)?((\\d)*M)?((\\d)*W)?((\\d)*D)?")
            val m = p.matcher(periodString)
            try {
                while (m.find()) {
                    if (m.group(1) != null) result += Integer.valueOf(m.group(2)) * 365
                    if (m.group(3) != null) result += Integer.valueOf(m.group(4)) * 30
                    if (m.group(5) != null) result += Integer.valueOf(m.group(6)) * 7
                    if (m.group(7) != null) result += Integer.valueOf(m.group(8))
                }
            } catch (e: NumberFormatException) {
                Logger.e(e)
            }

            // Integer division truncates: P1Y gives 365/30 = 12, P3M gives 90/30 = 3, P1W gives
            // 7/30 = 0.
            return result / 30
        }
    }
}
