/*
 * Hosts the TV screen's navigation container and reacts to view model and global state LiveData by
 * navigating to login, running delayed overlay checks, or asking for VPN permission. Observers are
 * wired once in onCreate. A permission request goes through permissionLauncher, and its result is
 * forwarded to the business-logic state machine. A "command" extra on the launch intent is handled
 * once in onPostResume and then dropped. onResume and onPause keep the shared foreground flag in
 * step with the activity's visibility.
 */
package com.rallerex.vyprvpn.app.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings
import app.util.AppHelpers
import app.util2.AppDialogs
import app.vpn.permission.VpnPermissionContract
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.app.common.states.AccountError
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.repository.repositories.SettingsRepository
import dagger.Lazy
import databinding.MainTvBinding
import dialog.ModalDialogBuilder
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class MainTvActivity : Hilt_MainTvActivity() {
    companion object {
        /**
         * Fallback for getIntExtra, so a missing command reaches neither branch of the when in
         * onPostResume.
         */
        private const val DEFAULT_COMMAND = 0
    }

    @Inject
    lateinit var settingsRepository: SettingsRepository

    @Inject
    lateinit var globalStateManager: GlobalStateManager

    /**
     * Only resolved with get() inside the permission result callback, so BusinessLogicUi is not
     * created just by opening this screen.
     */
    @Inject
    lateinit var businessLogicUiLazy: Lazy<BusinessLogicUi>

    /**
     * Kept until onPostResume reads its command, then set to null so the same command is not run
     * on later resumes.
     */
    private var launchIntent: Intent? = null
    val viewModel: MainActivityViewModel by viewModels()
    private var lastResumeElapsedMillis: Long = SystemClock.elapsedRealtime()
    private var binding: MainTvBinding? = null

    // asks for confirmation unless the state allows logging out right away
    fun logout() {
        // When not disconnected, the logout only happens if the user confirms the modal; the early
        // return stops an immediate logout.
        if (!AppHelpers.isDisconnectedState(viewModel.globalStateManager)) {
            ModalHelper.showTextModal(this@MainTvActivity, ModalHelper.MODAL.LOG_OUT, viewModel::requestLogOut)
            return
        }
        viewModel.requestLogOut()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view: View = layoutInflater.inflate(2131624163, null, false)
        // Fails fast if the inflated layout lacks the fragment container that
        // navigateToLoginScreen later looks up by the same ID.
        if (ViewBindings.findChildViewById<FragmentContainerView>(view, 2131428132) == null) {
            val resourceName = view.resources.getResourceName(2131428132)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        val layout = view as FrameLayout
        binding = MainTvBinding(layout)
        setContentView(layout)
        launchIntent = intent
        // As in MainActivity: a finished log out leads back to the login screen.
        viewModel.logOutSignal.observe(this) {
            // A logout signal only navigates when the account is really logged out.
            if (!viewModel.accountManager.isLoggedIn()) lifecycleScope.launch { navigateToLoginScreen(0L) }
        }
        // Each emission starts its own coroutine with a 500 ms wait, so a burst of updates runs
        // several overlay checks.
        viewModel.globalStateManager.troubleshootState.observe(this) { lifecycleScope.launch { updateUiConnectionState() } }
        viewModel.accountStatus.observe(this) { accountError ->
            val builder = ModalDialogBuilder(this)
            builder.setPositiveButton(2132082767)
            // Only ERROR_CREDENTIALS leads to logout; any other value, including null, opens
            // subscription management.
            builder.positiveAction = if (accountError == AccountError.ERROR_CREDENTIALS) {
                { _, _ -> viewModel.requestLogOut() }
            } else {
                { _, _ -> viewModel.openSubscriptionManagement() }
            }
            builder.show()
        }
        viewModel.accountManager.accountErrors.observe(this) { accountError ->
            if (accountError == AccountError.ERROR_CREDENTIALS) lifecycleScope.launch { navigateToLoginScreen(0L) }
        }
        // Only true triggers a prompt; requestVpnPermission resets the value to false after
        // launching.
        viewModel.globalStateManager.vpnStatusEvent.observe(this) { if (it == true) requestVpnPermission() }
        viewModel.globalStateManager.regionUpdates.observe(this) { lifecycleScope.launch { updateUiConnectionState() } }
        viewModel.globalStateManager.connectionState.observe(this) { lifecycleScope.launch { updateUiConnectionState() } }
        globalStateManager.vpnConnectionState.observe(this) { lifecycleScope.launch { updateUiConnectionState() } }
    }

    /**
     * The binding is released so the destroyed view hierarchy is not kept alive.
     */
    override fun onDestroy(): Unit = super.onDestroy().also { this.binding = null }
    override fun onPause(): Unit = super.onPause().also { this.globalStateManager.isAppInForeground = false }
    override fun onPostResume() {
        super.onPostResume()
        Timber.d(launchIntent?.extras.toString())
        val launch = launchIntent
        // For example, command 1 asks for permission, 2 is only logged, and 0 or any other value
        // does nothing, yet the intent is cleared in every case.
        if (launch?.extras != null && launch.hasExtra("command")) {
            val intExtra: Int = launch.getIntExtra("command", DEFAULT_COMMAND)
            when (intExtra) {
                1 -> requestVpnPermission()
                2 -> Timber.d("Ignoring event COMMAND_SEND_VIRTUAL_INTERFACE_ERROR")
            }
            this.launchIntent = null
        }
    }

    override fun onResume() {
        super.onResume()
        this.globalStateManager.isAppInForeground = true
        this.lastResumeElapsedMillis = SystemClock.elapsedRealtime()
    }

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started. Granted sends MANUAL_PERMISSION_GRANTED; denied dispatches
     * PERMISSION_DENIED with a debug message.
     */
    private val permissionLauncher: ActivityResultLauncher<Unit> = registerForActivityResult(VpnPermissionContract()) { result: Boolean ->
        if (result) businessLogicUiLazy.get().stateMachine.sendStateEvent(StateMachine.StateEvent.MANUAL_PERMISSION_GRANTED, null)
        else businessLogicUiLazy.get().stateMachine.dispatchStateEvent(
            StateMachine.StateEvent.PERMISSION_DENIED, true,
            DebugMessage(
                DebugMessage.Message.INCORRECT_CONNECTION_START_STATE,
                "VPN Permission Denied", "BusinessLogicUi", null, null
            )
        )
    }

    fun requestVpnPermission() {
        try {
            permissionLauncher.launch(Unit)
            // Reached only if launching did not throw, so a failed launch leaves the event value
            // unchanged.
            viewModel.globalStateManager.vpnStatusEvent.value = false
        } catch (e: ActivityNotFoundException) {
            Timber.e(e)
            // no activity can handle the permission request, so inform the user
            ModalDialogBuilder(this@MainTvActivity).also {
                it.setTitle(null)
                it.setMessage(getString(2132083441))
                it.setPositiveButton(2132082767)
                it.positiveAction = { _, _ -> }
                it.setCancelable(false)
                it.show()
            }
        } catch (e: NullPointerException) {
            Timber.e(e)
        }
    }

    suspend fun navigateToLoginScreen(delayMillis: Long) {
        delay(delayMillis)
        try {
            val mainGraph = ActionOnlyNavDirections(2131428036)
            // Single top avoids stacking a second copy, and the inclusive popUpTo removes that
            // destination and everything above it from the back stack. Failures, such as a cast
            // error, are only logged.
            val navOptions = NavOptions.Builder().setLaunchSingleTop(true).setPopUpTo(2131428048, true).build()
            (supportFragmentManager.findFragmentById(2131428132) as NavHostFragment).navController.navigate(mainGraph, navOptions)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    suspend fun updateUiConnectionState() {
        // After the wait, the current connection state is read, not the value that triggered the
        // call. A null value throws at the !! and is logged below.
        delay(500L)
        try {
            val uiState = viewModel.globalStateManager.connectionState.value
            Timber.d("Overlay check with delay, state is $uiState")
            // The overlay check runs only for states listed in BusinessLogicUi.connectionStates.
            if (uiState!!.state in BusinessLogicUi.connectionStates) {
                AppDialogs.checkOverlay()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
