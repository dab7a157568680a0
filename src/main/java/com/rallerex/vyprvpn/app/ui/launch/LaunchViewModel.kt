/*
 * Decides which screen follows launch and publishes that choice through state. resolveNextScreen
 * runs in viewModelScope. A signed-in account first has its subscription state refreshed. It then
 * gets ForceUpdate if the stored versions file requires an update, and otherwise gets Main once
 * the connection state producer is prepared. A signed-out user gets Plans when the store reports
 * no active subscription or the query fails, and gets SignIn otherwise, after any unacknowledged
 * purchase is saved to preferences. onCleared releases the billing client.
 */
package com.rallerex.vyprvpn.app.ui.launch

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger
import com.rallerex.vyprvpn.app.common.logging.Logger
import com.rallerex.vyprvpn.app.ui.main.VpnConnectionStateProducer
import com.rallerex.vyprvpn.billing.core.MobileSubscription
import com.rallerex.vyprvpn.billing.playstore.GoogleBillingClient
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import app.ext.UpdateCheckKt.isUpdateRequired
import app.livedata.SingleLiveEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/*
    Business logic for LaunchFragment.
 */
@HiltViewModel
class LaunchViewModel @Inject constructor(
    application: Application,
    val accountManager: AccountManager,
    val vyprPreferences: VyprPreferences,
    private val vpnConnectionStateProducer: VpnConnectionStateProducer,
    private val googleBillingClient: GoogleBillingClient,
    private val connectionLogger: ConnectionLogger
) : AndroidViewModel(application) {

    sealed interface LaunchState {
        data object Main : LaunchState
        data object SignIn : LaunchState
        data object Plans : LaunchState
        data object ForceUpdate : LaunchState
        data object FeatureDetails : LaunchState
    }

    /**
     * Set only from the resolveNextScreen coroutine, which viewModelScope runs on the main
     * dispatcher, so value is assigned directly; state exposes this same object.
     */
    private val mutableState = SingleLiveEvent<LaunchState>()
    val state: SingleLiveEvent<LaunchState> = mutableState

    /**
     * Returns null instead of throwing when the store query fails, after logging the error to both
     * loggers; the caller treats null the same as an empty list.
     */
    private suspend fun getActiveMobileSubscriptions(): List<MobileSubscription>? {
        val activeMobileSubscriptions = try {
            googleBillingClient.getActiveMobileSubscriptions()
        } catch (e: Exception) {
            Logger.warn("Unable to check for active mobile subscription", e)
            connectionLogger.logException(e)
            return null
        }
        return activeMobileSubscriptions
    }

    /**
     * prepare is awaited first, so Main is published only after it returns; if it throws, no state
     * is set at all.
     */
    private suspend fun navigateToMainScreen() {
        vpnConnectionStateProducer.prepare()
        mutableState.value = LaunchState.Main
    }

    private suspend fun needForceUpdate() =
        isUpdateRequired(vyprPreferences.getVersionsFile())

    /**
     * Example: for [acknowledged A, unacknowledged B, unacknowledged C], only B's productId and
     * purchaseToken are stored; if all are acknowledged, nothing is written and any earlier saved
     * values remain.
     */
    private suspend fun saveSubscriptionWithPendingAcknowledgement(subscriptions: List<MobileSubscription>) {
        val subscription = subscriptions.firstOrNull { !it.isAcknowledged } ?: return

        // Stores the first unacknowledged subscription so it can be acknowledged later
        with(vyprPreferences) {
            setDataStoreValue(VyprPreferences.PreferenceKey.SubscriptionId, subscription.productId)
            setDataStoreValue(VyprPreferences.PreferenceKey.PurchaseToken, subscription.purchaseToken)
        }
    }

    fun resolveNextScreen() {
        viewModelScope.launch {
            // isLoggedIn is checked again after the refresh rather than with else, so a refresh
            // that changes it leads to the signed-out path.
            if (accountManager.isLoggedIn()) {
                accountManager.checkSubscriptionState()
            }
            if (!accountManager.isLoggedIn()) {
                // This 800 ms pause happens only on the signed-out path, before the store query.
                delay(800)
                val activeMobileSubscriptionList = getActiveMobileSubscriptions()
                if (activeMobileSubscriptionList == null || activeMobileSubscriptionList.isEmpty()) {
                    // No active mobile subscription: show the plans.
                    mutableState.value = LaunchState.Plans
                } else {
                    // The active store subscription is saved before SignIn is shown.
                    saveSubscriptionWithPendingAcknowledgement(activeMobileSubscriptionList)
                    mutableState.value = LaunchState.SignIn
                }
            } else {
                // A forced update wins over the main screen.
                if (needForceUpdate()) {
                    mutableState.value = LaunchState.ForceUpdate
                } else {
                    navigateToMainScreen()
                }
            }
        }
    }

    /**
     * Any exception from clearing the billing client is logged here and not passed on out of
     * onCleared.
     */
    override fun onCleared() {
        try {
            googleBillingClient.clear()
        } catch (e: Exception) {
            Logger.error(e)
        }
    }
}
