/*
 * Hosts the app's navigation host and drawer, and wires the bottom-bar tabs, drawer overflow items
 * and back handling to a NavHostController that is looked up from the fragment manager. onCreate
 * inflates the view binding first. It then registers click listeners and lifecycle-bound LiveData
 * observers whose callbacks navigate, show modal dialogs or request the VPN permission. Permission
 * requests come from the vpnStatusEvent observer, from an intent's command extra checked in
 * onPostResume, and from direct calls. All of them go through requestVpnPermission, whose launcher
 * feeds the result into the business-logic state machine. The binding is nulled in onDestroy, so
 * it may only be read while the activity is alive.
 */
package com.rallerex.vyprvpn.app.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavHostController
import androidx.navigation.fragment.NavHostFragment
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.states.AccountError
import com.rallerex.vyprvpn.app.service.ConnectOnUntrustedWifiService
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.patterns.TitleBar
import app.vpn.permission.VpnPermissionContract
import dagger.Lazy
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityMainBinding
import app.util2.AppDialogs
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.callbacks.TaggedClickListener
import app.callbacks.AccountAboutClickListener
import app.callbacks.NavDestinationListener
import app.callbacks.NavDrawerClickListener
import dialog.ModalDialogBuilder
import timber.log.Timber
import com.rallerex.vyprvpn.app.common.util.DevModeState
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState
import app.callbacks.TroubleshootResetAction
import app.callbacks.TroubleshootStartAction

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Scoped to this activity by viewModels(), so it survives configuration changes; it supplies
     * the account manager, preferences and global state used throughout.
     */
    val viewModel: MainActivityViewModel by viewModels()
    /**
     * Backing field for binding: null until onCreate inflates it and again after onDestroy.
     */
    private var _binding: ActivityMainBinding? = null
    /** The hidden developer menu's tap counter, read by the bottom bar's tab clicks. */
    val devModeState = MutableLiveData(DevModeState())

    /**
     * requireNotNull throws IllegalArgumentException outside that window, for example from a
     * coroutine that resumes after onDestroy.
     */
    val binding: ActivityMainBinding
        get() = requireNotNull(_binding)
    /**
     * Holds an intent whose command extra onPostResume has not yet handled; it is cleared once
     * handled so a later resume does not repeat the command.
     */
    private var launchIntent: Intent? = null

    // elapsed realtime of the last resume, in milliseconds
    private var lastResumeTime = SystemClock.elapsedRealtime()

    /**
     * Filled by Hilt while super.onCreate runs, so it is usable only from that point on.
     */
    @Inject
    lateinit var globalStateManager: GlobalStateManager

    /**
     * Wrapped in dagger Lazy, so BusinessLogicUi is obtained only on the first get(), which
     * happens when a permission result arrives.
     */
    @Inject
    lateinit var businessLogicUiLazy: Lazy<BusinessLogicUi>

    fun connectVpnEvenIfConnected() {
        viewModel.connectVpnEvenIfConnected()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {

        // Set before super.onCreate so that views inflated afterwards pick up this theme.
        setTheme(R.style.VyprVpnTheme)

        super.onCreate(savedInstanceState)
        // A boolean resource lets the portrait lock differ by device configuration; when it is
        // false, the orientation is left to the manifest and system.
        if (resources.getBoolean(R.bool.portrait_only))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        _binding = ActivityMainBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // The starting intent is kept the same way as one delivered later to onNewIntent, so
        // onPostResume handles both alike.
        launchIntent = intent
        // All three tabs share a single listener instance.
        binding.bottomNavItem1.setOnClickListener(clickListener)
        binding.bottomNavItem2.setOnClickListener(clickListener)
        binding.bottomNavItem3.setOnClickListener(clickListener)

        val listener = NavDestinationListener(this)
        navController.addOnDestinationChangedListener(listener)

        // Periodic work for connecting on untrusted Wi-Fi is updated only when isFeatureNeedRun
        // reports that it is needed.
        if (ConnectOnUntrustedWifiService.isFeatureNeedRun(
                viewModel.getApplication(), viewModel.accountManager, viewModel.vyprPreferences
            )
        ) {
            ConnectOnUntrustedWifiService.updatePeriodicWork(
                this, viewModel.accountManager, viewModel.vyprPreferences, false
            )
        }

        viewModel.startLocalVpnIfNeeded()
        binding.overflowAccount.setOnClickListener(AccountAboutClickListener(this, 0))
        binding.overflowSupport.setOnClickListener {
            navController.navigate(ActionOnlyNavDirections(R.id.action_global_supportFragment))
            binding.drawerLayout.closeDrawers()
        }
        binding.overflowAbout.setOnClickListener {
            navController.navigate(ActionOnlyNavDirections(R.id.action_global_aboutFragment))
            binding.drawerLayout.closeDrawers()
        }
        // When logged in, logs out at once if the account manager is ready, otherwise asks first
        // with a dialog whose OK sends the same request; when logged out, the same button starts
        // login with its 500 ms delay.
        binding.overflowLogoutButton.setOnClickListener {
            if (viewModel.accountManager.isLoggedIn()) {
                if (viewModel.accountManager.readyToLogout()) viewModel.requestLogOut()
                else {
                    val builder = ModalDialogBuilder(this)
                    builder.setTitle(getString(R.string.log_out))
                    builder.setMessage(getString(R.string.log_out_warning))
                    builder.setPositiveButton(R.string.btn_ok)
                    builder.positiveAction = { _, _ -> viewModel.requestLogOut() }
                    builder.show()
                }
            } else {
                startLogin(true)
            }
        }

        // Keeps the labels in step with login changes, not just with resumes.
        viewModel.accountManager.isLoggedIn.observe(this) { updateLoginButton() }
        // After a logout completes, returns to the launch screen if the account is really logged
        // out, and restores the logout button to its clickable default either way.
        viewModel.logOutSignal.observe(this) {
            if (!viewModel.accountManager.isLoggedIn()) {
                navController.navigate(ActionOnlyNavDirections(R.id.launchFragment))
            }
            binding.overflowLogoutButton.isClickable = true
            binding.overflowLogoutButton.isFocusable = true
            binding.overflowLogoutLabel.isEnabled = true
            binding.overflowLogoutLabel.setText(R.string.log_out)
        }
        // hasPendingUpdate is a plain flag (a pending VPN permission update), read once here.
        if (viewModel.globalStateManager.hasPendingUpdate) {
            val builder = ModalDialogBuilder(this)
            builder.setTitle(getString(R.string.update_vpn_title))
            builder.setMessage(getString(R.string.update_vpn_body))
            builder.setPositiveButton(R.string.btn_yes)
            builder.show()
        }
        // Every emitted account error shows a one-button dialog; OK logs out for credential errors
        // and opens subscription management for any other error.
        viewModel.accountStatus.observe(this) { accountError ->
            val builder = ModalDialogBuilder(this)
            builder.setPositiveButton(R.string.btn_ok)
            builder.positiveAction = if (accountError == AccountError.ERROR_CREDENTIALS) {
                { _, _ -> viewModel.requestLogOut() }
            } else {
                { _, _ -> viewModel.openSubscriptionManagement() }
            }
            builder.show()
        }
        // Credential errors go to the login screen with no delay; all other errors go to
        // LoginErrorHandler.
        viewModel.accountManager.accountErrors.observe(this) { accountError ->
            if (accountError == AccountError.ERROR_CREDENTIALS) {
                startLogin(false)
            } else LoginErrorHandler(this).invoke(accountError)
        }
        // true means a request; requestVpnPermission sets the value back to false after launching,
        // so a re-delivered value does not launch the request again.
        viewModel.globalStateManager.vpnStatusEvent.observe(this) { requestPermission ->
            if (requestPermission == true) {
                requestVpnPermission()
            }
        }
        // A region change clears the tab highlight, but only while the bottom bar is shown.
        viewModel.globalStateManager.regionUpdates.observe(this) {
            if (binding.bottomNavBar.visibility != View.GONE) {
                clearBottomNavSelection()
            }
        }
        // A single observer instance is shared, so troubleshoot states other than ASK_USER and
        // START can replay the current connection state through it.
        val connectionStateObserver = ConnectionStateObserver(this)
        viewModel.globalStateManager.connectionState.observe(this) { connectionStateObserver(it) }
        // The troubleshooter's question and overlay; a result that comes after the state is shown then.
        viewModel.globalStateManager.troubleshootState.observe(this) { troubleshootState ->
            when (troubleshootState) {
                TroubleshootState.ASK_USER -> ModalHelper.showTextModal(
                    this, ModalHelper.MODAL.TROUBLESHOOT_ASK, TroubleshootStartAction(this, 1), TroubleshootResetAction(this, 1)
                )
                TroubleshootState.START -> ProtocolTestOverlay().showOverlay(supportFragmentManager)
                else -> connectionStateObserver(viewModel.globalStateManager.connectionState.value)
            }
        }

        // The login labels are also refreshed on each connection-time update.
        globalStateManager.connectionTimeState.observe(this) { updateLoginButton() }

        // Semi-transparent black scrim drawn behind the open drawer.
        binding.drawerLayout.setScrimColor(Color.parseColor("#77000000"))

        updateServerOptionForConnectionType()

        // Changes in the retry count re-check quick-connect mode, as the initial call just above
        // does.
        globalStateManager.retryCountState.observe(this) { updateServerOptionForConnectionType() }
        // Registered disabled; drawerListener enables it only while the drawer is open, so back
        // closes the drawer then and behaves normally otherwise.
        backPressedCallback = onBackPressedDispatcher.addCallback(this, false) {
            binding.drawerLayout.closeDrawers()
        }
        binding.drawerLayout.addDrawerListener(drawerListener)
        binding.closeDrawer.setOnClickListener(NavDrawerClickListener(this, 1))
    }

    /**
     * Looked up on every access rather than cached; the cast throws if navHostFragment is absent
     * or not a NavHostFragment, for example before setContentView.
     */
    val navController: NavHostController
        get() {
            val navHostFragment =
                supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
            return navHostFragment.navController as NavHostController
        }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed while binding is still set; nulling it afterwards releases the
        // view hierarchy.
        binding.drawerLayout.removeDrawerListener(drawerListener)
        _binding = null
    }

    /** singleTask: a command for the running activity (the VPN permission request) runs in onPostResume. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        launchIntent = intent
    }

    override fun onPause() {
        super.onPause()
        // isAppInForeground is true only between onResume and onPause.
        globalStateManager.isAppInForeground = false
    }

    /**
     * onPostResume runs after the fragments have resumed, so the permission activity is launched
     * from a fully resumed screen.
     */
    override fun onPostResume() {
        super.onPostResume()
        Timber.d(launchIntent?.extras.toString())
        // An intent without a command extra stays in launchIntent and is checked again on the next
        // resume; an intent with a command is cleared whatever its value, including unknown ones.
        if (launchIntent?.extras != null && launchIntent!!.hasExtra("command")) {
            // 1 requests the VPN permission, 2 reports a virtual interface error
            when (launchIntent!!.getIntExtra("command", 0)) {
                1 -> requestVpnPermission()
                2 -> Timber.d("Ignoring event COMMAND_SEND_VIRTUAL_INTERFACE_ERROR")
            }
            launchIntent = null
        }
    }

    override fun onResume() {
        super.onResume()
        globalStateManager.isAppInForeground = true
        updateLoginButton()
        lastResumeTime = SystemClock.elapsedRealtime()
    }

    /**
     * Called on resume, on login changes and on connection-time updates; when logged out, the
     * account entry is dimmed to 30% alpha and made unclickable, and the label reads login instead
     * of log out.
     */
    fun updateLoginButton() {
        val isLoggedIn: Boolean = viewModel.accountManager.isLoggedIn()
        with(binding) {
            val overflowLogoutLabel = binding.overflowLogoutLabel
            val logout = binding.overflowAccount
            if (isLoggedIn) {
                logout.isClickable = true
                logout.isFocusable = true
                logout.alpha = 1f
                overflowLogoutLabel.setText(R.string.log_out)
            } else {
                logout.isClickable = false
                logout.isFocusable = false
                logout.alpha = 0.3f
                overflowLogoutLabel.setText(R.string.login)
            }
        }
    }

    /**
     * Called by screens that own a title bar; its icon gets the drawer click listener, and the
     * drawer is unlocked so it can be opened.
     */
    fun setupTitleBar(titleBar: TitleBar) {
        titleBar.setIconClickListener(NavDrawerClickListener(this, 0))
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * A tap on the drawer button (true) waits 500 ms before navigating, while a credential error
     * (false) navigates at once; the coroutine runs in lifecycleScope, so it is cancelled with the
     * activity, and navigation failures are logged rather than thrown.
     */
    fun startLogin(requestOutOfAppCredential: Boolean) {
        val delayMillis = if (requestOutOfAppCredential) 500L else 0L
        lifecycleScope.launch {
            delay(delayMillis)
            try {
                navController.navigate(ActionOnlyNavDirections(R.id.launchFragment))
                binding.drawerLayout.closeDrawers()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * The event is reset to false only when launch does not throw; if no activity can handle the
     * permission intent, a non-cancelable dialog says VPN is not supported.
     */
    fun requestVpnPermission() {
        try {
            vpnPermissionLauncher.launch(Unit)
            viewModel.globalStateManager.vpnStatusEvent.value = false
        } catch (e: ActivityNotFoundException) {
            Timber.e(e)
            val message = getString(R.string.vpn_is_not_supported)
            val builder = ModalDialogBuilder(this)
            builder.setTitle(null)
            builder.setMessage(message)
            builder.setPositiveButton(R.string.btn_ok)
            builder.positiveAction = { _, _ -> }
            builder.setCancelable(false)
            builder.show()
        } catch (e: NullPointerException) {
            Timber.e(e)
        }
    }

    /**
     * Unchecks every tab, leaving no destination highlighted.
     */
    fun clearBottomNavSelection() {
        binding.bottomNavItem1.setChecked(false)
        binding.bottomNavItem2.setChecked(false)
        binding.bottomNavItem3.setChecked(false)
    }

    // Hides the third bottom navigation item when server options do not apply to the connection type
    fun updateServerOptionForConnectionType() {
        // In quick-connect mode the tab is only hidden; otherwise it is fully restored, covering a
        // state left by an earlier call.
        lifecycleScope.launch {
            if (viewModel.vyprPreferences.isQuickConnect()) {
                binding.bottomNavItem3.visibility = View.GONE
            } else {
                with(binding.bottomNavItem3) {
                    isEnabled = true
                    isClickable = true
                    alpha = 1f
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * After 500 ms, runs the overlay check only if the current state is one of
     * BusinessLogicUi.connectionStates; a null state throws at !! and is logged by the catch.
     */
    fun updateUiConnectionState() {
        lifecycleScope.launch {
            delay(500L)
            try {
                val connectionState = viewModel.globalStateManager.connectionState.value
                Timber.d("Overlay check with delay, state is $connectionState")
                if (connectionState!!.state in BusinessLogicUi.connectionStates) {
                    AppDialogs.checkOverlay()
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    // Result of the system VPN permission request
    private fun processVpnServiceResult(granted: Boolean) {
        if (granted) {
            businessLogicUiLazy.get().stateMachine.sendStateEvent(
                StateMachine.StateEvent.MANUAL_PERMISSION_GRANTED, null
            )
        } else {
            businessLogicUiLazy.get().stateMachine.dispatchStateEvent(
                StateMachine.StateEvent.PERMISSION_DENIED, true, DebugMessage(
                    DebugMessage.Message.INCORRECT_CONNECTION_START_STATE,
                    "VPN Permission Denied",
                    "BusinessLogicUi",
                    null,
                    null
                )
            )
        }
    }

    /**
     * Assigned in onCreate and null before then, which drawerListener tolerates through its safe
     * calls.
     */
    var backPressedCallback: OnBackPressedCallback? = null

    private val clickListener = TaggedClickListener(this, 0)

    /**
     * Ties the back callback's enabled state to whether the drawer is open.
     */
    private val drawerListener = object : DrawerLayout.SimpleDrawerListener() {
        override fun onDrawerOpened(drawerView: View) {
            backPressedCallback?.isEnabled = true
        }

        override fun onDrawerClosed(drawerView: View) {
            backPressedCallback?.isEnabled = false
        }
    }
    /**
     * Registered during construction, since registerForActivityResult must be called before the
     * activity is started; each result goes to processVpnServiceResult.
     */
    private val vpnPermissionLauncher =
        registerForActivityResult(VpnPermissionContract(), ::processVpnServiceResult)
}
