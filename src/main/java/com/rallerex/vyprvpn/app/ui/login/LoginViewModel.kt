/*
 * Drives the login screen. Username and password sign-ins and Google sign-ins go to the account
 * manager, which posts the results to settings for the screen to observe, and a failed Google
 * sign-in fires unitEvent instead. The class also reads and writes the VPN test-mode and hostname
 * preferences, and starts background work once the user is in. Most work runs in viewModelScope
 * and is cancelled when the view model is cleared, but startServices uses the injected
 * appCoroutineScope.
 */
package com.rallerex.vyprvpn.app.ui.login

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.common.auth.GoogleSignInManager
import com.rallerex.vyprvpn.app.service.ConnectOnUntrustedWifiService
import com.rallerex.vyprvpn.repository.apimodel.Settings
import com.rallerex.vyprvpn.repository.data.AuthorityCode
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.livedata.SingleLiveEvent
import com.rallerex.vyprvpn.app.common.logging.Logger

class LoginViewModel(
    application: Application,
    private val accountManager: AccountManager,
    val vyprPreferences: VyprPreferences,
    private val appCoroutineScope: CoroutineScope,
    private val authProvider: GoogleSignInManager
) : AndroidViewModel(application) {

    private val vpnTestingModeMutable = MutableLiveData<Boolean>()
    private val unitEventMutable = SingleLiveEvent<Unit>()

    val vpnTestingMode: MutableLiveData<Boolean> = vpnTestingModeMutable

    /** The sign-in result, as the account manager posts it. */
    val settings: SingleLiveEvent<Resource<Settings>> = accountManager.settingsState

    val unitEvent: SingleLiveEvent<Unit> = unitEventMutable

    init {
        Logger.d("Initializing loginviewmodel")
        // The stored flag is read in a coroutine, so vpnTestingMode holds no value, and observers
        // receive nothing, until the read completes.
        viewModelScope.launch {
            vpnTestingModeMutable.value = vyprPreferences.isVpnTestModeEnabled()
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun enableVpnTestingMode() {
        vyprPreferences.setDataStoreValue(PreferenceKey.VpnTestMode, true)
        vpnTestingModeMutable.value = true
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun setAllowConnectionToCriticalLocations(allowConnection: Boolean) {
        // Each setter below launches its own write and returns at once, so a caller cannot tell
        // when the value has been stored.
        viewModelScope.launch {
            vyprPreferences.setDataStoreValue(
                PreferenceKey.AllowConnectionToCriticalLocations,
                allowConnection
            )
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun setVpnTestApiHostname(hostname: String) {
        viewModelScope.launch {
            vyprPreferences.setDataStoreValue(PreferenceKey.VpnTestApiHostname, hostname)
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun setVpnTestValidationApiHostname(validationHostname: String) {
        viewModelScope.launch {
            vyprPreferences.setDataStoreValue(
                PreferenceKey.VpnTestValidationApiHostname,
                validationHostname
            )
        }
    }

    fun signIn(username: String, password: String) {
        viewModelScope.launch {
            // Each state (loading, then success or the error message and code) is posted to
            // settings by the account manager.
            accountManager.loginAsync(username, password, false)
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun signInWithGoogle(activity: FragmentActivity) {
        viewModelScope.launch {
            // signIn suspends until the Google flow ends with one of three results, each handled
            // in the when below.
            val authResult = authProvider.signIn(activity)

            Logger.d(authResult.toString())
            when (authResult) {
                is GoogleSignInManager.AuthResult.Success -> {
                    val authorityCode = AuthorityCode.GOOGLE
                    // The ID token and email go to the account manager tagged with the GOOGLE
                    // authority code, and the outcome arrives through settings like a password
                    // sign-in.
                    accountManager.signInWithGoogle(authResult.idToken, authResult.email, authorityCode)
                }
                GoogleSignInManager.AuthResult.GenericError -> {
                    // Fires with no payload, so the screen learns only that sign-in failed, not
                    // why.
                    unitEventMutable.value = Unit
                }
                // A cancelled sign-in posts nothing, leaving the screen as it was.
                GoogleSignInManager.AuthResult.CancelledByUser -> {}
            }
        }
    }

    fun refreshWebControlUri() {
        accountManager.refreshWebControlUri()
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun startServices() {
        appCoroutineScope.launch {
            // The stored network info is cleared to an empty string before the periodic work is
            // rescheduled, so the update runs on the cleared value.
            vyprPreferences.setDataStoreValue(PreferenceKey.NetworkInfoKey, "")
            ConnectOnUntrustedWifiService.updatePeriodicWork(
                getApplication(),
                accountManager,
                vyprPreferences,
                false
            )
        }
    }
}
