package com.rallerex.vyprvpn.app.ui.launch

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.billing.core.MobileSubscription
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/*
    Business logic for LaunchFragment.
 */
@HiltViewModel
class LaunchViewModel @Inject constructor(
    application: Application,
    val accountManager: AccountManager,
    val prefs: ConfigPreference,
    private val analytics: AnalyticsManager
) : AndroidViewModel(application) {
    /**
     * Written only inside this class; callers see it through the read-only state.
     */
    private var mutableState = MutableLiveData<LaunchState>()

    val state: LiveData<LaunchState> = mutableState

    fun logLaunch() {
        val event = LaunchEvent(!accountManager.isTransitionalState, accountManager.isSignedIn)
        analytics.logEvent(event)
    }

    /**
     * An empty list is returned as null.
     */
    suspend fun getActiveMobileSubscriptions(): List<MobileSubscription>? {
        val subscriptions = accountManager.getActiveMobileSubscriptions()
        return if (subscriptions.isEmpty()) {
            null
        } else subscriptions
    }

    suspend fun needForceUpdate(): Boolean {
        // The flag is read on the IO dispatcher rather than the main thread.
        return withContext(Dispatchers.IO) { accountManager.needForceUpdate }
    }

    private suspend fun saveSubscriptionWithPendingAcknowledgement(subscriptions: List<MobileSubscription>) {
        for (subscription in subscriptions) {
            accountManager.saveSubscriptionWithPendingAcknowledgement(subscription)
        }
    }

    fun resolveNextScreen() {
        viewModelScope.launch {
            logLaunch()
            // The early launch check always evaluates to false in this build.
            val interceptLaunch = false
            if (interceptLaunch) {
                delay(800)
                mutableState.value = LaunchState.Intercepted
                return@launch
            }
            // isSignedIn is checked again after the refresh rather than with else, so a refresh
            // that changes it leads to the signed-out path.
            if (accountManager.isSignedIn) {
                accountManager.refreshSubscriptions(replaceFreeTrial = false)
            }
            if (!accountManager.isSignedIn) {
                delay(800)
                var activeMobileSubscriptionList = getActiveMobileSubscriptions()
                if (activeMobileSubscriptionList == null || activeMobileSubscriptionList.isEmpty()) {
                    // No active mobile subscription: show the plans.
                    mutableState.value = LaunchState.Plans
                } else {
                    // Every active store subscription is saved before SignIn is shown.
                    saveSubscriptionWithPendingAcknowledgement(activeMobileSubscriptionList)
                    mutableState.value = LaunchState.SignIn
                }
            } else {
                // A pending purchase wins over a forced update, and both win over the main screen.
                if (accountManager.hasPendingPurchase()) {
                    mutableState.value = LaunchState.Plans
                } else if (needForceUpdate()) {
                    mutableState.value = LaunchState.ForceUpdate
                } else {
                    navigateToMainScreen()
                }
            }
        }
    }

    suspend fun navigateToMainScreen() {
        // LiveData.value may only be set on the main thread.
        withContext(Dispatchers.Main) {
            mutableState.value = LaunchState.Main
        }
    }
}
