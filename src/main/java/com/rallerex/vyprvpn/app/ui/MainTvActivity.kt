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
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import databinding.MainTvBinding
import dialog.MessageDialogBuilder
import javax.inject.Inject
import kotlinx.coroutines.delay
import listener.DialogClickListener
import navigation.NavigationHelper
import notifications.NotificationHandler
import observers.MainTvObserverCallback
import permission.VpnPermissionContract
import shared.OverlayController
import shared.g_2
import shared.k

class MainTvActivity : Hilt_MainTvActivity() {
    companion object {
        private const val DEFAULT_COMMAND = 0
    }

    @Inject
    lateinit var settingsRepository: NotificationHandler

    @Inject
    lateinit var globalStateManager: GlobalStateManager

    @Inject
    lateinit var businessLogicUiLazy: Y4.a_2<BusinessLogicUi>

    private var launchIntent: Intent? = null
    val viewModel: MainActivityViewModel by viewModels()
    private var lastResumeElapsedMillis: Long = SystemClock.elapsedRealtime()
    private var binding: MainTvBinding? = null

    // asks for confirmation unless the state allows logging out right away
    fun logout() {
        if (!n5.w_2.e(viewModel.stateMachine.state)) {
            ModalHelper.showModal(this@MainTvActivity, ModalHelper.MODAL.LOG_OUT, viewModel::logout)
            return
        }
        viewModel.logout()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view: View = layoutInflater.inflate(2131624163, null, false)
        // Fails fast with the resource name when the layout lacks the required container view,
        // rather than failing later during navigation.
        if (io.sentry.config.b_2.i(view, 2131428132) as FragmentContainerView? == null) {
            val resourceName = view.resources.getResourceName(2131428132)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        val layout = view as FrameLayout
        binding = MainTvBinding(layout)
        setContentView(layout)
        launchIntent = intent
        viewModel.loggingOut.observe(this, b_2(this, 1))
        viewModel.globalStateManager.troubleshootState.observe(this, MainTvObserverCallback(this, 0))
        viewModel.errorMessage.observe(this, c_2(this, 1))
        viewModel.accountManager.accountUpdates().observe(this, k(this, 5))
        viewModel.globalStateManager.authenticated.observe(this, shared.c_2(this, 4))
        viewModel.globalStateManager.uiEvents.observe(this, g_2(this, 5))
        viewModel.globalStateManager.connectionState.observe(this, MainTvUpdateCallback(this))
        globalStateManager.connectionEvent.observe(this, MainTvObserverCallback(this, 1))
    }

    /**
     * Dropping the binding releases the view hierarchy once the activity is destroyed.
     */
    override fun onDestroy(): Unit = super.onDestroy().also { this.binding = null }
    override fun onPause(): Unit = super.onPause().also { this.globalStateManager.initialized = false }
    override fun onPostResume() {
        super.onPostResume()
        c6.a_2.a.b(launchIntent?.extras.toString())
        val launch = launchIntent
        if (launch?.extras != null && launch.hasExtra("command")) {
            val intExtra: Int = launch.getIntExtra("command", DEFAULT_COMMAND)
            // Only 1 triggers an action. 2 is logged and dropped, and anything else, including
            // DEFAULT_COMMAND, does nothing.
            when (intExtra) {
                1 -> requestVpnPermission()
                2 -> c6.a_2.a.b("Ignoring event COMMAND_SEND_VIRTUAL_INTERFACE_ERROR")
            }
            // Cleared only after a command is handled, so later resumes don't repeat it. An intent
            // without a "command" extra is kept.
            this.launchIntent = null
        }
    }

    override fun onResume() {
        super.onResume()
        // True only between onResume and onPause.
        this.globalStateManager.initialized = true
        // elapsedRealtime is monotonic, so intervals measured from here aren't affected by
        // wall-clock changes.
        this.lastResumeElapsedMillis = SystemClock.elapsedRealtime()
    }

    /**
     * Registered as a property initializer so registration happens during construction, before the
     * activity reaches STARTED, which registerForActivityResult requires. A grant and a denial
     * each feed a distinct event into the state machine.
     */
    private val permissionLauncher: ActivityResultLauncher<Unit> = registerForActivityResult(VpnPermissionContract()) { result: Boolean ->
        if (result) businessLogicUiLazy.get().stateMachine.onStateEvent(StateMachine.StateEvent.MANUAL_PERMISSION_GRANTED, null)
        else businessLogicUiLazy.get().stateMachine.onStateEventWithError(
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
            viewModel.globalStateManager.authenticated.i(false)
        } catch (e: ActivityNotFoundException) {
            c6.a_2.a.e(e)
            // no activity can handle the permission request, so inform the user
            MessageDialogBuilder(this@MainTvActivity).also {
                it.params.apply {
                    d = null
                    f = getString(2132083441)
                }
                it.setPositiveButton(2132082767)
                it.positiveButtonListener = DialogClickListener(null)
                it.setCancelable(false)
                it.show()
            }
        } catch (e: NullPointerException) {
            c6.a_2.a.e(e)
        }
    }

    suspend fun navigateToLoginScreen(delayMillis: Long) {
        // The delay sits outside the try, so coroutine cancellation while waiting propagates
        // instead of being logged. Navigation failures are only logged.
        delay(delayMillis)
        try {
            val mainGraph = A0.a_2(2131428036)
            val navOptions = A0.U_2(true, false, 2131428048, true, false, -1, -1, -1, -1)
            NavigationHelper.navigate(this@MainTvActivity, mainGraph, navOptions)
        } catch (e: Exception) {
            c6.a_2.a.e(e)
        }
    }

    suspend fun updateUiConnectionState() {
        // The connection state is read 500 ms late. If it has no value yet, the `!!` throws and
        // that is logged like any other failure.
        delay(500L)
        try {
            val uiState = viewModel.globalStateManager.connectionState.value
            c6.a_2.a.b("Overlay check with delay, state is $uiState")
            if (uiState!!.state in BusinessLogicUi.overlayStates) {
                OverlayController.update()
            }
        } catch (e: Exception) {
            c6.a_2.a.e(e)
        }
    }
}
