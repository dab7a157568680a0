package com.rallerex.vyprvpn.app.ui.plans

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.billing.core.BillingHelper
import com.rallerex.vyprvpn.billing.core.SkuItem
import com.rallerex.vyprvpn.repository.apimodel.Settings
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.CredentialsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import livedata.SingleLiveEvent
import logging.Logger
import reporting.ErrorReporter
import resource.Resource
import java.util.regex.Pattern

class PlansViewModel(
    application: Application,
    private val preferences: VyprPreferences,
    private val accountManager: AccountManager,
    private val credentialsRepository: CredentialsRepository,
    private val errorReporter: ErrorReporter,
    private val appCoroutineScope: CoroutineScope
) : AndroidViewModel(application), BillingHelper.Callbacks {

    var firstLoad = true
    val settingsLiveData = MutableLiveData<Resource<Settings>>()
    private var billingHelper: BillingHelper? = null
    val inAppProductsLiveData: SingleLiveEvent<Resource<List<SkuItem>?>> = SingleLiveEvent()
    val subscriptionLiveData: SingleLiveEvent<Resource<Any?>> = accountManager.getSubscriptionLiveData()

    private suspend fun getSkuList(): List<String> {
        val skuInfo = accountManager.getSkuInfo()
        return skuInfo.data?.items?.map { it.subscriptionId } ?: emptyList()
    }

    private fun getBillingHelper(): BillingHelper? {
        // Created once on first use, with this view model as its callbacks.
        if (billingHelper == null) {
            billingHelper = BillingHelper.getGoogleInstance(getApplication(), this)
        }
        return billingHelper
    }

    override fun inAppProductsError(errorId: String) {
        inAppProductsLiveData.value = Resource(Status.ERROR, null, errorId, null)
    }

    override fun inAppProductsSuccess(data: List<SkuItem>) {
        inAppProductsLiveData.value = Resource(Status.SUCCESS, data, null, null)
    }

    /**
     * Downloads skus and starts up billing
     */
    fun getSkuDetails() {
        // postValue lets LOADING be set from any thread. Later results are set on the main
        // dispatcher.
        inAppProductsLiveData.postValue(Resource(Status.LOADING, null, null, null))
        appCoroutineScope.launch {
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
        subscriptionLiveData.value = Resource(Status.ERROR, null, errorId)
    }

    /**
     * Saves the purchased sku and token, then passes the purchase currency on to the account manager.
     */
    override fun successInAppPurchaseResponse(skuId: String, token: String) {
        runBlocking {
            // Empty values are skipped, so a previously stored sku or token is kept.
            if (!TextUtils.isEmpty(skuId)) {
                preferences.write(VyprPreferences.PreferenceKey.PurchasedSkuId, skuId)
            }
            if (!TextUtils.isEmpty(token)) {
                preferences.write(VyprPreferences.PreferenceKey.PurchaseToken, token)
            }
        }
        // Currency comes from the first loaded product, or is empty when none are loaded.
        val skuItem = inAppProductsLiveData.value?.data?.firstOrNull()
        accountManager.onPurchaseSuccess(skuItem?.priceCurrencyCode ?: "")
    }

    fun login() {
        appCoroutineScope.launch {
            val email = preferences.getEmail()
            val password = credentialsRepository.getPassword()
            accountManager.login(email, password, false)
        }
    }

    fun saveLastLogin(login: String) {
        // Blocks the calling thread until the write completes.
        runBlocking {
            preferences.write(VyprPreferences.PreferenceKey.LastSuccessLogin, login)
        }
    }

    fun getUserEmail(): String = runBlocking {
        // Returns an empty string when no email is stored.
        preferences.read(VyprPreferences.PreferenceKey.Email) as String? ?: ""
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
