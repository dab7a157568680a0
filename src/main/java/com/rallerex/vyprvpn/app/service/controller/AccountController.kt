package com.rallerex.vyprvpn.app.service.controller

import app.component.VpnApplicationComponent
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.api.ApiClient
import com.rallerex.vyprvpn.app.apimodel.GooglePlayPurchaseRequestData
import com.rallerex.vyprvpn.app.datamodel.objects.AccountResponse
import com.rallerex.vyprvpn.app.service.apicalls.ApiResult
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic
import com.rallerex.vyprvpn.app.service.events.AccountConfirmationEvent
import com.rallerex.vyprvpn.app.service.events.GoogleInAppPurchaseEvent
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * The older screens' account side (VpnApplication.accountController,
 * serviceController.accountController), written from its callers. Sign-in, settings and
 * confirmation mails go through the older BusinessLogicModel; the e-mail code confirmation and
 * the log-out through the current program (NetworkRepository, BusinessLogicUi).
 */
class AccountController(
    @JvmField val connectionMonitor: ConnectionStatus,
    @JvmField val vpnManager: VpnManager
) {
    private val app get() = VpnApplication.instance
    private val component get() = app.generatedComponent() as VpnApplicationComponent
    private val model get() = BusinessLogic.getInstance().businessLogicModel

    /** The API answers, under the names the screens read them by. */
    @JvmField val accountApiCallbacks = AccountApiCallbacks()
    @JvmField val callbacks = accountApiCallbacks
    @JvmField val serviceHub = this
    @JvmField val feedbackService = FeedbackService()
    @JvmField val permissionHandler = PermissionHandler()
    @JvmField val sessionState = SessionState()
    @JvmField val sessionHandler = SessionHandler()
    @JvmField val accountConfirmation = AccountConfirmation()
    @JvmField val accountSession = AccountSession()
    @JvmField val credentialStore = CredentialStore()

    /** The VPN connection state (the settings screens read it here too). */
    @JvmField val networkState = vpnManager.networkState

    /** The last account error the screens show. */
    @JvmField var errorMessage: String? = null

    fun login(username: String, password: String) = model.sendUserAuth(username, password)

    fun fetchSettings() = model.refreshUserData()

    fun updateSession(showBusy: Boolean) = if (showBusy) model.sendLogin() else model.refreshUserData()

    /** Sends a Play purchase to the account; the answer is posted as GoogleInAppPurchaseEvent. */
    fun sendSubscription(token: String, productId: String) {
        val settings = app.appSettings
        val builder = ApiClient.Builder(settings.apiHost)
        builder.username = settings.username
        builder.password = settings.password
        builder.useCredentials = true
        builder.build().getGooglePlaySubscriptionPurchase(GooglePlayPurchaseRequestData(productId, token))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        settings.setPurchaseToken("")
                        settings.setPurchaseProductId("")
                        settings.setSubscriptionActive(true)
                    }
                    EventBus.getDefault().post(GoogleInAppPurchaseEvent(
                        if (response.isSuccessful) ApiResult.RESULT_OK else ApiResult.RESULT_ERROR, token))
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Timber.e(t)
                    EventBus.getDefault().post(GoogleInAppPurchaseEvent(ApiResult.RESULT_ERROR, token))
                }
            })
    }

    class SessionState {
        /** The app was started from the launcher. */
        @JvmField var launchedFromMain = false
    }

    inner class SessionHandler {
        /** A confirmed account refreshes the stored account; an unconfirmed one is reported. */
        fun handleAccountResponse(account: AccountResponse) {
            if (account.confirmed) model.checkAccountConfirmed()
            else component.businessLogicUi.get().sendAccountUnconfirmedBroadcast()
        }

        fun handleConfirmed() = model.checkAccountConfirmed()
    }

    inner class AccountConfirmation {
        private var pendingCode: String? = null

        fun clear() {
            pendingCode = null
        }

        /** Sends the e-mail link's code; the answer is posted as AccountConfirmationEvent. */
        fun confirmCode(code: String) {
            pendingCode = code
            val settings = app.getUserSettingsWrapper()
            app.appCoroutineScope.launch {
                val confirmed = try {
                    component.networkRepository.get().confirmAccount(settings.login, settings.password, code).isSuccessful
                } catch (e: Exception) {
                    Timber.e(e)
                    false
                }
                if (!confirmed) errorMessage = app.getString(com.rallerex.vyprvpn.app.R.string.account_confirmation_failed_dialog_content)
                if (pendingCode == code) EventBus.getDefault().post(AccountConfirmationEvent(confirmed))
            }
        }
    }

    inner class AccountSession {
        @JvmField val apiHolder = this@AccountController

        fun resendConfirmation() = model.sendResendConfirmationEmailAPICall()

        fun confirmAccount(code: String) = accountConfirmation.confirmCode(code)

        fun logout() = component.businessLogicUi.get().logOut()
    }

    inner class CredentialStore {
        fun setUsername(username: String) = app.getUserSettingsWrapper().setLogin(username)

        fun setPassword(password: String) = app.getUserSettingsWrapper().setPassword(password)
    }

    /** The VPN permission answer of the set-up wizard. */
    class PermissionHandler {
        private val connectionManager = ConnectionManager()

        fun onGranted() = connectionManager.onVpnPermissionGranted()

        fun onDenied() = connectionManager.onVpnPermissionDenied()
    }
}
