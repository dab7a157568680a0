/*
 * Manages the account's lifecycle: login by e-mail/password or by a Google ID token, account
 * creation, e-mail confirmation, logout, subscription and SKU lookups, and platform settings.
 * Requests go through NetworkRepository. Results are stored in preferences, the settings, servers,
 * token and credentials repositories, and outcomes reach the UI through LiveData and
 * SingleLiveEvent fields such as settingsState, accountErrors and the per-feature *State events.
 * Suspend methods run on the caller's coroutine, while the *Async, linkSubscription and refresh
 * methods launch on appCoroutineScope. login is the hub: loginAsync and signInWithGoogle lead into
 * it, and it calls checkSubscriptionState, which relies on getOidcToken, getSubscriptions and
 * getSubscriptionDetail.
 */
package com.rallerex.vyprvpn.app.common

import android.accounts.AuthenticatorException
import android.text.format.DateUtils
import androidx.lifecycle.MutableLiveData
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger
import com.rallerex.vyprvpn.app.common.states.AccountError
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.service.data.UriConverter
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper
import com.rallerex.vyprvpn.repository.apimodel.Location
import com.rallerex.vyprvpn.repository.apimodel.Settings
import com.rallerex.vyprvpn.repository.apimodel.SkuInfo
import com.rallerex.vyprvpn.repository.apimodel.States
import com.rallerex.vyprvpn.repository.apimodel.Subscription
import com.rallerex.vyprvpn.repository.apimodel.SubscriptionDetail
import com.rallerex.vyprvpn.repository.apimodel.SubscriptionInfo
import com.rallerex.vyprvpn.repository.apimodel.Vpn
import com.rallerex.vyprvpn.repository.exceptions.LoginArgumentException
import com.rallerex.vyprvpn.repository.exceptions.PasswordArgumentException
import com.rallerex.vyprvpn.repository.exceptions.SubscriptionAlreadyExistException
import com.rallerex.vyprvpn.repository.data.AuthorityCode
import com.rallerex.vyprvpn.repository.data.CredentialKind
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.CredentialsRepository
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.PlatformSettingsRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.rallerex.vyprvpn.repository.repositories.SettingsRepository
import com.rallerex.vyprvpn.repository.repositories.TokenRepository
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.livedata.SingleLiveEvent
import utils.LocationMapper.toServerList
import app.util2.VpnConnectionMonitor
import com.rallerex.vyprvpn.app.common.util.DevUtils
import timber.log.Timber
import java.io.IOException
import com.rallerex.vyprvpn.app.common.createAccountAsync as createAccount

/**
 * Holds no connection logic of its own; every dependency is injected, and the internal ones are
 * open to same-module extensions such as the imported createAccountAsync.
 */
class AccountManager constructor(
    internal val preferences: VyprPreferences,
    val settingsRepository: SettingsRepository,
    private val serversRepository: ServersRepository,
    internal val connectionLogger: ConnectionLogger,
    internal val networkRepository: NetworkRepository,
    internal val tokenRepository: TokenRepository,
    internal val mixpanelHelper: MixpanelHelper,
    private val uriConverter: UriConverter,
    private val credentialsRepository: CredentialsRepository,
    internal val appCoroutineScope: CoroutineScope,
    internal val networkConnectivity: VpnConnectionMonitor,
    private val platformSettingsRepository: PlatformSettingsRepository
) {
    /**
     * Seeded once at construction from the stored settings. After that it changes only through
     * login, logout, clearSettings or isLoggedIn(refresh = true).
     */
    val isLoggedIn = MutableLiveData(hasCompletedSignUp())
    /**
     * Overwritten with the disableConnect argument on every login call.
     */
    var rememberLogin: Boolean = false
    /**
     * Starts at construction time, so updateLocations does nothing during the first minute after
     * this object is created.
     */
    var lastLocationsUpdate = System.currentTimeMillis()

    /**
     * Reports the error rather than throwing it. settingsState is set directly on the main
     * dispatcher, so observers are notified before this call returns. The optional responseCode
     * carries the HTTP status, for example 401.
     */
    suspend fun throwLoginError(errorMessage: String, responseCode: Int? = null) {
        withContext(Dispatchers.Main) {
            settingsState.value = Resource(Status.ERROR, null, errorMessage, responseCode)
        }
    }

    /**
     * Drops both cached subscription lists and details, so the next read has to go to the network.
     */
    suspend fun clearSubscriptionCache() {
        preferences.remove(VyprPreferences.PreferenceKey.SubscriptionsCache)
        preferences.remove(VyprPreferences.PreferenceKey.SubscriptionDetailsCache)
    }

    /**
     * Throws SubscriptionAlreadyExistException if the account has one or more subscriptions
     * or if its subscriptions can't be fetched
     */
    @Throws(AuthenticatorException::class)
    suspend fun assertEmptySubscriptions() {
        // getOidcToken throws AuthenticatorException when no token is stored. A null list, which
        // means the request failed, is treated the same as a non-empty one and also throws.
        val list = getSubscriptions(getOidcToken())
        if (list == null || list.isNotEmpty()) throw SubscriptionAlreadyExistException(null)
    }

    /**
     * Returns true only for a successful response with a body. Each non-null field overwrites its
     * preference, and a null field leaves the earlier stored value in place. An IOException is
     * logged and gives false.
     */
    suspend fun checkPlatformSettings(): Boolean {
        // Without a platform chosen in the developer menu, the production platform is used, as in
        // PlatformSettingsRequest's default.
        val platformSession = preferences.getDataStoreValue(VyprPreferences.PreferenceKey.PlatformSession)
            ?: DevUtils.PlatformServerTypes.PRODUCTION.label
        try {
            val response = networkRepository.getPlatformSettings(platformSession)
            val settingsResult = response.body()
            if (!response.isSuccessful || settingsResult == null) return false
            settingsResult.offeringId?.let { preferences.setDataStoreValue(VyprPreferences.PreferenceKey.BillingOfferingId, it) }
            settingsResult.platformBasePath?.let { preferences.setDataStoreValue(VyprPreferences.PreferenceKey.PlatformBasePathSuffix, it) }
            settingsResult.dapiBasePath?.let { preferences.setDataStoreValue(VyprPreferences.PreferenceKey.DapiBasePathSuffix, it) }
            return true
        } catch (e: IOException) {
            Timber.e(e)
        }
        return false
    }

    @Throws(AuthenticatorException::class)
    suspend fun checkSubscriptionState() {
        // The token is fetched once and reused for every detail request in the loop below.
        val oidcToken = getOidcToken()
        val subscriptions = getSubscriptions(oidcToken)
        // A failed request (null) and an account with no subscriptions are handled alike: no flag
        // is set and no error is posted.
        if (subscriptions.isNullOrEmpty()) {
            Timber.d("No subscriptions")
            return
        }
        // For each subscription in PAST_DUE: good standing with an active sp marks a grace period,
        // and neither of the two marks on-hold. A mixed case, such as good standing with an
        // inactive sp, sets nothing. Several subscriptions can each post an error in one pass.
        subscriptions.forEach {
            val detail = getSubscriptionDetail(oidcToken, it.customerId, it.id)
            val sp = detail?.sp
            val states = sp?.states
            if (sp != null && states != null && states.contains(States.PAST_DUE)) {
                if (it.isGoodStanding && sp.isActive) {
                    Timber.d("Grace period is started")
                    preferences.setDataStoreValue(VyprPreferences.PreferenceKey.PlayAccountInGracePeriod, true)
                    accountErrors.postValue(AccountError.ERROR_GRACE_PERIOD)
                }
                if (!it.isGoodStanding && !sp.isActive) {
                    Timber.d("On Hold is started")
                    preferences.setDataStoreValue(VyprPreferences.PreferenceKey.PlayAccountOnHold, true)
                    accountErrors.postValue(AccountError.ERROR_ON_HOLD)
                }
            } else {
                // Reached when the detail or its sp/states is missing, or when states has no
                // PAST_DUE.
                Timber.d("Unknown subscription states: ${detail?.sp?.states}")
            }
        }
    }

    /**
     * Called at the start of every login, so both flags reflect only the latest subscription
     * check.
     */
    suspend fun clearPlaySubscriptionErrors() {
        preferences.remove(VyprPreferences.PreferenceKey.PlayAccountInGracePeriod)
        preferences.remove(VyprPreferences.PreferenceKey.PlayAccountOnHold)
    }

    /**
     * Unlike logout, this keeps the stored credentials, so temp credentials saved just before it
     * survive.
     */
    suspend fun clearSettings() {
        isLoggedIn.postValue(false)
        settingsRepository.settings = null
        preferences.remove(VyprPreferences.PreferenceKey.Settings)
        tokenRepository.clear()
    }

    /**
     * The e-mail and password are stored as the main credentials before the imported createAccount
     * extension runs. Both steps share one launched coroutine, so they run in that order.
     */
    fun createAccountAsync(username: String, password: String) {
        appCoroutineScope.launch {
            saveEmailPassword(username, password)
            createAccount(username, password)
        }
    }

    /**
     * Lazily created single-shot events; each one exists only after its first access.
     */
    private val createAccountState by lazy { SingleLiveEvent<Resource<Any>>() }

    fun createAccountLiveData() = createAccountState

    private val webControlUriState by lazy { SingleLiveEvent<Resource<String>>() }

    fun webControlUriLiveData() = webControlUriState

    val linkSubscriptionState by lazy { SingleLiveEvent<Resource<Any>>() }

    /**
     * These properties can be observed and will be populated with data as it is retrieved.
     */
    val settingsState: SingleLiveEvent<Resource<Settings>> = SingleLiveEvent()

    val loginState by lazy { SingleLiveEvent<Resource<Settings>>() }

    /**
     * Posts LOADING, then SUCCESS carrying the registry's control_panel_forgot_password entry.
     * That entry is null if the body or the key is missing. Otherwise it posts ERROR with
     * internet_error (no network) or unknown_error (IOException).
     */
    fun getForgotPasswordUriAsync() {
        appCoroutineScope.launch {
            forgotPasswordState.postValue(Resource(Status.LOADING, null, null, null))
            if (!networkConnectivity.isNetworkAvailable()) {
                forgotPasswordState.postValue(Resource(Status.ERROR, null, "internet_error", null))
                return@launch
            }
            try {
                val resp = networkRepository.getRegistry()
                val uri = resp.body()?.get("control_panel_forgot_password")
                forgotPasswordState.postValue(Resource(Status.SUCCESS, uri, null, null))
                return@launch
            } catch (e: IOException) {
                Timber.e(e)
            }
            forgotPasswordState.postValue(Resource(Status.ERROR, null, "unknown_error", null))
        }
    }

    private val forgotPasswordState by lazy { SingleLiveEvent<Resource<String>>() }

    fun forgotPasswordLiveData() = forgotPasswordState

    /** The e-mail confirmation's state (confirmEmail): LOADING, then SUCCESS or ERROR. */
    val status by lazy { SingleLiveEvent<Resource<Any>>() }

    /** The outcome of sending the confirmation e-mail again (sendConfirmationEmail). */
    val result by lazy { SingleLiveEvent<Resource<Any>>() }

    /** Account problems the main screens show a modal for. */
    val accountStatus by lazy { SingleLiveEvent<AccountError>() }

    /**
     * Account errors: a credentials error sends the user back to the login screen; the others
     * (subscription on hold, in grace period, ...) show LoginErrorHandler's modal.
     */
    val accountErrors by lazy { SingleLiveEvent<AccountError>() }

    /**
     * A non-2xx response gives confirmation_error together with its HTTP code. An IOException
     * gives internet_error. Any other exception propagates to the caller.
     */
    suspend fun confirmEmail(email: String, password: String, code: String) {
        status.postValue(Resource(Status.LOADING, null, null, null))
        try {
            val response = networkRepository.confirmAccount(email, password, code)
            if (response.isSuccessful) status.postValue(Resource(Status.SUCCESS, null, null, null))
            else status.postValue(Resource(Status.ERROR, null, "confirmation_error", response.code()))
        } catch (e: IOException) {
            status.postValue(Resource(Status.ERROR, null, "internet_error", null))
        }
    }

    /**
     * Unlike confirmEmail, no LOADING is posted. The response code is attached on both SUCCESS and
     * ERROR.
     */
    suspend fun sendConfirmationEmail(email: String) {
        try {
            val response = networkRepository.sendConfirmationEmail(email)
            result.postValue(Resource(if (response.isSuccessful) Status.SUCCESS else Status.ERROR, null, null, response.code()))
        } catch (e: IOException) {
            result.postValue(Resource(Status.ERROR, null, "internet_error", null))
        }
    }

    /**
     * Rethrown by most subscription methods, so callers must handle AuthenticatorException when no
     * token is stored.
     */
    @Throws(AuthenticatorException::class)
    suspend fun getOidcToken(): String = tokenRepository.getToken() ?: throw AuthenticatorException()

    /**
     * Steps run in order: network check, platform settings refresh (which stores the offering id),
     * offering id read, SKU request. A failed response reports its HTTP code as the message, for
     * example "404". An IOException falls through to unknown_error.
     */
    suspend fun getSKUs(): Resource<SkuInfo> {
        if (!networkConnectivity.isNetworkAvailable()) return Resource(Status.ERROR, null, "internet_error", null)
        try {
            // The platform settings (fetched once) store the offering id.
            platformSettingsRepository.getPlatformSettings()
            val offeringId = preferences.getDataStoreValue(VyprPreferences.PreferenceKey.BillingOfferingId)
            // Without an offering id, no request is made.
            if (offeringId.isNullOrEmpty()) return Resource(Status.ERROR, null, "empty_offering_id", null)
            val response = networkRepository.getSkus(offeringId)
            val skuInfo = response.body()
            if (!response.isSuccessful || skuInfo == null) {
                return Resource(Status.ERROR, null, response.code().toString(), null)
            }
            // On success the SKU info is also cached as JSON under the SkuInfo preference.
            preferences.setDataStoreValue(
                VyprPreferences.PreferenceKey.SkuInfo,
                Gson().toJson(skuInfo, SkuInfo::class.java)
            )
            return Resource(Status.SUCCESS, skuInfo, null, null)
        } catch (e: IOException) {
        }
        return Resource(Status.ERROR, null, "unknown_error", null)
    }

    /**
     * Returns null on a non-success response. A success with an empty body also yields null.
     */
    suspend fun getSubscriptionDetail(
        oidcToken: String,
        customerId: String,
        subscriptionId: String
    ): SubscriptionDetail? {
        val response = networkRepository.getSubscriptionDetails(oidcToken, customerId, subscriptionId)
        if (response.isSuccessful) return response.body()
        Timber.d("Failed to get subscription details, error code [${response.code()}]")
        return null

    }

    /**
     * The customer_id claim is read from the token and passed along with it. The method returns
     * null on failure; on success it returns the body's items, which can themselves be null.
     */
    suspend fun getSubscriptions(oidcToken: String): List<Subscription>? {
        val sessionId = TokenRepository.getClaim(oidcToken, "customer_id")
        val response = networkRepository.getSubscriptions(oidcToken, sessionId)
        if (response.isSuccessful) {
            val subscriptionInfo: SubscriptionInfo? = response.body()
            return subscriptionInfo?.items
        }
        Timber.d("Failed to get subscriptions, error code [${response.code()}]")
        return null
    }

    /**
     * True if any of the three Chameleon protocol names is listed. False when settings, vpn or
     * protocols is missing.
     */
    fun hasChameleonProtocol(): Boolean {
        settingsRepository.settings?.vpn?.protocols?.let {
            return it.contains("Chameleon") ||
                    it.contains("Chameleon:v2") ||
                    it.contains("Chameleon:v3")
        }
        return false
    }

    /**
     * Completed sign-up means settings are stored and have no partialAccount. With no settings at
     * all the result is false.
     */
    fun hasCompletedSignUp() = settingsRepository.settings?.let { it.partialAccount == null } ?: false

    /**
     * Whether an account is signed in (settings stored and sign-up complete). With refresh set,
     * the answer is also posted to [isLoggedIn]'s observers.
     */
    fun isLoggedIn(refresh: Boolean = false): Boolean {
        val loggedIn = hasCompletedSignUp()
        if (refresh) isLoggedIn.postValue(loggedIn)
        return loggedIn
    }

    /**
     * LOADING is posted before the coroutine starts. Any exception, including
     * AuthenticatorException for a missing token, becomes ERROR unknown_error. SUCCESS may carry a
     * null list.
     */
    fun linkSubscription(oidcToken: String) {
        linkSubscriptionState.postValue(Resource(Status.LOADING, null, null, null))
        appCoroutineScope.launch {
            try {
                val subscriptions = getSubscriptions(getOidcToken())
                linkSubscriptionState.postValue(Resource(Status.SUCCESS, subscriptions, null, null))
            } catch (e: Exception) {
                Timber.e(e)
                linkSubscriptionState.postValue(Resource(Status.ERROR, null, "unknown_error", null))
            }
        }
        linkSubscriptionState

    }

    /**
     * Runs login on the IO dispatcher and discards its Boolean. The defaults (disableConnect, save
     * and connect all true) describe a foreground user login.
     */
    suspend fun loginAsync(
        email: String,
        password: String,
        mergeFallback: Boolean,
        disableConnect: Boolean = true,
        save: Boolean = true,
        connect: Boolean = true
    ) {
        withContext(Dispatchers.IO) {
            login(email, password, mergeFallback, disableConnect, save, connect)
        }
    }

    /**
     * Google sign-in: the platform trades the Google ID token for its own token
     * (issue-ownerbypassword-token), which issues the device credentials the usual login then
     * uses. Each state is posted to settingsState as in [login].
     */
    suspend fun signInWithGoogle(idToken: String, email: String?, authorityCode: AuthorityCode) {
        // Trades the Google ID token for a platform JWT, stores that JWT, then exchanges it for
        // device credentials and logs in with them, with mergeFallback false. A missing body at
        // either step ends with login_error.
        settingsState.postValue(Resource(Status.LOADING, null, null, null))
        try {
            val jwt = networkRepository.issuePlatformToken(idToken, authorityCode, CredentialKind.JWT).body()?.jwt
                ?: return throwLoginError("login_error")
            tokenRepository.setToken(jwt)
            val credential = networkRepository.issueDeviceCredential(jwt).body()
                ?: return throwLoginError("login_error")
            loginAsync(credential.username, credential.password, false)
        } catch (e: IOException) {
            throwLoginError("internet_error")
        }
    }

    /**
     * Returns false only for a 403 while connect is true; every other path returns true, including
     * errors. The outcome is delivered through settingsState, not through the return value.
     */
    suspend fun login(
        email: String,
        password: String,
        mergeFallback: Boolean,
        disableConnect: Boolean,
        save: Boolean,
        connect: Boolean
    ): Boolean {
        try {
            rememberLogin = disableConnect
            settingsState.postValue(Resource(Status.LOADING, null, null, null))
            connectionLogger.logConnectionState(email)
            clearPlaySubscriptionErrors()
            val response = networkRepository.login(email, password)
            val settings: Settings? = response.body()
            val statusCode = response.code()
            val vpn = settings?.vpn

            // Success path: not a 403, locations present and not login-locked. Because vpn is
            // non-null, settings is non-null here.
            if (statusCode != 403 && vpn?.locations != null && !settings!!.isLoginLocked()) {
                // Settings are saved without their locations; those go to the servers repository
                settingsRepository.saveSettings(settings.copy(vpn = vpn.copy(locations = null)))
                settings.canonicalUsername?.let { preferences.setDataStoreValue(VyprPreferences.PreferenceKey.CanonicalUsername, it) }
                serversRepository.insertServers(toServerList(vpn.locations ?: emptyList()))
                // A stored protocol value of 1 is changed to 5 when the account's settings list no
                // Chameleon protocol. hasChameleonProtocol reads the settings saved just above.
                if (!hasChameleonProtocol() && preferences.getCurrentProtocol() == 1) {
                    preferences.setCurrentProtocol(5)
                }
                // save gates only the analytics event. The credentials below are stored either
                // way.
                if (save) mixpanelHelper.sendLoginEvent()
                preferences.setDataStoreValue(VyprPreferences.PreferenceKey.LastSuccessLogin, email)
                // The signed-in account's e-mail and password are what a connection signs in with.
                saveEmailPassword(email, password)
                // A failure while checking subscriptions never fails the login; grace or on-hold
                // errors are posted only when the check succeeds.
                try {
                    checkSubscriptionState()
                } catch (e: Exception) {
                    Timber.d("Unable to fetch subscriptions because of $e. Ignoring.")
                }
                // Set directly on the main dispatcher, so the success state and isLoggedIn are
                // both updated before login returns.
                withContext(Dispatchers.Main) {
                    settingsState.value = Resource(Status.SUCCESS, settings, null, null)
                    isLoggedIn.value = hasCompletedSignUp()
                }
                return true
            }
            // With connect true, the 403 ends silently after LOADING. Otherwise an existing
            // subscription ends in error_subscription_already_exists through the catch below.
            // Without one, the credentials are kept as temp, settings are cleared and
            // no_subscription is reported.
            if (statusCode == 403) {
                if (connect) return false
                assertEmptySubscriptions()
                saveTempCredentials(email, password)
                clearSettings()
                throwLoginError("no_subscription")
                return true
            }
            // Checked only after the 403 case, so a locked account that also got a 403 reports
            // that case instead.
            if (settings != null && settings.isLoginLocked()) {
                throwLoginError("fraud_locked")
                return true
            }
            // A partial account, meaning sign-up is not finished, keeps its credentials as temp
            // and is treated like a missing subscription.
            if (settings != null && settings.partialAccount != null) {
                saveTempCredentials(email, password)
                clearSettings()
                throwLoginError("no_subscription")
                return true
            }
            if (settings != null && vpn == null) {
                saveTempCredentials(email, password)
                clearSettings()
                throwLoginError("no_vpn_error")
                return true
            }
            // 401 gives login_error only when disableConnect is true. Every other leftover case
            // gives unknown_error, for example a 500, or a response whose vpn has null locations.
            if (statusCode == 401 && disableConnect) throwLoginError("login_error", statusCode)
            else throwLoginError("unknown_error", statusCode)
        } catch (e: SubscriptionAlreadyExistException) {
            throwLoginError("error_subscription_already_exists")
        } catch (e: AuthenticatorException) {
            // Only assertEmptySubscriptions can raise this here, when no token is stored, because
            // checkSubscriptionState's exceptions are caught above. Settings are cleared so the
            // account is no longer treated as logged in.
            clearSettings()
            throwLoginError("login_error")
        } catch (e: LoginArgumentException) {
            throwLoginError("login_error")
        } catch (e: PasswordArgumentException) {
            throwLoginError("login_error")
        } catch (e: IOException) {
            throwLoginError("internet_error")
        }
        // Reached after an error has been reported by a catch or by the final throwLoginError.
        return true
    }

    /**
     * True when logging out needs no warning first: no VPN connection is up for the log-out to
     * drop.
     */
    fun readyToLogout(): Boolean = networkConnectivity.stateManager.connectionState.value.state !in
        arrayOf(ConnectionState.CONNECTED, ConnectionState.TRIGGER_CONNECTED)

    /**
     * Same as clearSettings but also erases the stored credentials.
     */
    suspend fun logout() {
        isLoggedIn.postValue(false)
        settingsRepository.settings = null
        preferences.remove(VyprPreferences.PreferenceKey.Settings)
        credentialsRepository.clearCredentials()
        tokenRepository.clear()
    }

    /**
     * LOADING is set with value, which LiveData allows only on the main thread, so this must be
     * called there. The control_panel entry, or a fixed default address, has its default API host
     * replaced by preferences' current API host.
     */
    fun refreshWebControlUri() {
        webControlUriState.value = Resource(Status.LOADING, null, null, null)
        appCoroutineScope.launch {
            try {
                var baseUri = settingsRepository.settings?.registry?.get("control_panel")
                    ?: "https://account.service.example"
                if (baseUri.contains("api.service.example")) {
                    baseUri = baseUri.replace("api.service.example", preferences.getActualApiHost())
                }
                webControlUriState.postValue(Resource(Status.SUCCESS, baseUri, null, null))
            } catch (e: Exception) {
                e.printStackTrace()
                webControlUriState.postValue(Resource(Status.ERROR, null, null, null))
            }
        }


    }

    /**
     * Stores the main credentials, with the temp flag false. Login and account creation use this.
     */
    suspend fun saveEmailPassword(email: String, password: String) {
        preferences.setDataStoreValue(VyprPreferences.PreferenceKey.Email, email)
        credentialsRepository.putPassword(password, false)
    }

    /**
     * Stores credentials with the temp flag true, under TempEmail, for accounts that signed in
     * without a usable subscription.
     */
    suspend fun saveTempCredentials(email: String, password: String) {
        preferences.setDataStoreValue(VyprPreferences.PreferenceKey.TempEmail, email)
        credentialsRepository.putPassword(password, true)
    }

    /**
     * Throttled to one run per minute. The timestamp is updated before the request, so a failed
     * request also uses up the window. Example: last update at 0 s, a call at 30 s is skipped, and
     * a call at 61 s runs.
     */
    suspend fun updateLocations(login: String, password: String) {
        try {
            val requestTime = System.currentTimeMillis()
            if (requestTime - DateUtils.MINUTE_IN_MILLIS > lastLocationsUpdate) {
                lastLocationsUpdate = requestTime
                // Repeats the login request only to refresh the server list. Settings are not
                // saved, and a missing body or vpn returns quietly.
                if (hasCompletedSignUp()) {
                    val response =  networkRepository.login(login, password)
                    val settings  = response.body() ?: return
                    val vpn : Vpn = settings.vpn ?: return
                    val locations: List<Location>? = vpn.locations
                    if (locations != null) {
                        serversRepository.insertServers(toServerList(locations))
                    }
                }
            }
        } catch (e: Exception) {
            // Every exception, network or otherwise, is logged and not rethrown.
            Timber.e(e)
        }
    }
}
