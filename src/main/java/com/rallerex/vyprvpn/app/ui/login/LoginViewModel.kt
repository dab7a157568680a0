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
import logging.Logger

class LoginViewModel(
    application: Application,
    private val accountManager: AccountManager,
    private val vyprPreferences: VyprPreferences,
    private val appCoroutineScope: CoroutineScope,
    private val authProvider: GoogleSignInManager
) : AndroidViewModel(application) {

    private val vpnTestingModeMutable = MutableLiveData<Boolean>()
    private val settingsMutable = SingleLiveEvent<Resource<Settings>>()
    private val unitEventMutable = SingleLiveEvent<Unit>()

    val vpnTestingMode: MutableLiveData<Boolean> = vpnTestingModeMutable

    val settings: SingleLiveEvent<Resource<Settings>> = settingsMutable

    val unitEvent: SingleLiveEvent<Unit> = unitEventMutable

    init {
        Logger.d("Initializing loginviewmodel")
        // Filled in asynchronously, so vpnTestingMode holds null until the stored flag has been
        // read.
        viewModelScope.launch {
            vpnTestingModeMutable.value = vyprPreferences.getVpnTestMode()
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun enableVpnTestingMode() {
        vyprPreferences.setDataStoreValue(PreferenceKey.VpnTestMode.key, true)
        // Set only after the preference write returns, so observers see true once it is stored.
        // LiveData's value setter must be called on the main thread.
        vpnTestingModeMutable.value = true
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun setAllowConnectionToCriticalLocations(allowConnection: Boolean) {
        // Fire-and-forget writes in viewModelScope; a write still pending when the view model is
        // cleared may be cancelled.
        viewModelScope.launch {
            vyprPreferences.setDataStoreValue(
                PreferenceKey.AllowConnectionToCriticalLocations.key,
                allowConnection
            )
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun setVpnTestApiHostname(hostname: String) {
        viewModelScope.launch {
            vyprPreferences.setDataStoreValue(PreferenceKey.VpnTestApiHostname.key, hostname)
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun setVpnTestValidationApiHostname(validationHostname: String) {
        viewModelScope.launch {
            vyprPreferences.setDataStoreValue(
                PreferenceKey.VpnTestValidationApiHostname.key,
                validationHostname
            )
        }
    }

    fun signIn(username: String, password: String) {
        viewModelScope.launch {
            // The flow can emit several states in turn; each one replaces the previous settings
            // value. Loading carries progressState in the last slot, and failures keep both
            // message and code.
            accountManager.signIn(username, password).collect {
                when (it) {
                    is AccountManager.SignInState.Failure -> {
                        settingsMutable.value = Resource.error(it.message, code = it.code)
                    }
                    is AccountManager.SignInState.Success -> {
                        settingsMutable.value = Resource(Status.SUCCESS, it.settings, null, null)
                    }
                    is AccountManager.SignInState.InProgress -> {
                        settingsMutable.value = Resource(Status.LOADING, null, null, it.progressState)
                    }
                }
            }
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun signInWithGoogle(activity: FragmentActivity) {
        viewModelScope.launch {
            val authResult = authProvider.signIn(activity)

            Logger.d(authResult.toString())
            when (authResult) {
                is GoogleSignInManager.AuthResult.Success -> {
                    val authorityCode = AuthorityCode.GOOGLE
                    accountManager.signInWithGoogle(
                        authResult.idToken,
                        authResult.email
                    ).collect {
                        when (it) {
                            is AccountManager.SignInState.Failure -> {
                                settingsMutable.value = Resource.error(it.message, code = it.code)
                            }
                            is AccountManager.SignInState.Success -> {
                                settingsMutable.value = Resource(Status.SUCCESS, it.settings, null, null)
                            }
                            is AccountManager.SignInState.InProgress -> {
                                settingsMutable.value = Resource(Status.LOADING, null, null, it.progressState)
                            }
                        }
                    }
                }
                // Reports a failure with no detail through unitEvent; settings is left unchanged.
                GoogleSignInManager.AuthResult.GenericError -> {
                    unitEventMutable.value = Unit
                }
                // A cancelled Google sign-in emits nothing, so the screen stays as it was.
                GoogleSignInManager.AuthResult.Cancelled -> {}
            }
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun startServices() {
        // Runs in the app-wide scope rather than viewModelScope, so scheduling still finishes if
        // this view model is cleared right after sign-in. The network info entry is cleared before
        // the periodic work is updated.
        appCoroutineScope.launch {
            vyprPreferences.setDataStoreValue(PreferenceKey.NetworkInfoKey.key, "")
            ConnectOnUntrustedWifiService.updatePeriodicWork(
                getApplication(),
                accountManager,
                vyprPreferences,
                false
            )
        }
    }
}
