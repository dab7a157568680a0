/*
 * Renders the VPN home screen from view-model state and turns button taps into connection toggles
 * or navigation. onCreateView builds the binding by hand. onViewCreated wires click listeners,
 * consumes a one-shot connect argument and starts four collectors that run only while the view is
 * at least STARTED: VPN status redraws the screen, alerts drive the alert bar, region updates
 * raise a notification and review requests go to ReviewCollector. The status collector stores
 * connectButtonAllowed, which connectBtnClicked reads back after its click lock. A once-per-second
 * Timer kept on the view model is restarted on resume or on a status change while connected, and
 * cancelled on pause.
 */
package com.rallerex.vyprvpn.app.ui.main

import app.ui.server.MultiActionFunction
import com.rallerex.vyprvpn.app.alert.AlertLevel
import android.Manifest
import android.content.pm.PackageManager
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.ActionOnlyNavDirections
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.viewbinding.ViewBindings
import app.callbacks.TaggedClickListener
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.alert.ServerStatus
import com.rallerex.vyprvpn.app.common.util.AppReviewHelper
import com.rallerex.vyprvpn.app.ui.MainActivity
import com.rallerex.vyprvpn.app.ui.notification.NotificationDuration
import com.rallerex.vyprvpn.patterns.AlertBarView
import com.rallerex.vyprvpn.patterns.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import databinding.MainFragmentBinding
import app.ext.FragmentExtensionsKt
import imaging.StrokeTransformation
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.mainscreen.ActionMainFragmentToLaunchFragment
import app.mainscreen.MainFragmentArgs
import app.mainscreen.MainFragmentClickListener
import app.mainscreen.NotificationPermissionCallback
import snackbar.SnackbarBuilder
import java.util.Timer

/**
 * Home screen. It shows the currently selected server location, the connection state and the
 * connect or disconnect button.
 */
@AndroidEntryPoint
class MainFragment : Hilt_MainFragment() {
    /**
     * Scoped to this fragment, so the view model survives configuration changes but not removal of
     * the fragment; viewModel exposes it publicly for reading.
     */
    private val viewModelDelegate by viewModels<MainViewModel>()
    val viewModel get() = viewModelDelegate

    /**
     * Shows the region auto-update message as a long notification anchored on the binding root.
     */
    @Inject
    lateinit var notificationHandler: SnackbarBuilder

    /**
     * Its reviewRequests flow is collected while the view is STARTED, and every emission is handed
     * to ReviewCollector.
     */
    @Inject
    lateinit var appReviewHelper: AppReviewHelper

    /**
     * Non-null only between onCreateView and onDestroyView; it is cleared there so the fragment
     * does not hold on to a destroyed view tree.
     */
    private var _binding: MainFragmentBinding? = null

    /**
     * Enabled state of the connect button as given by the latest VPN state.
     */
    private var connectButtonAllowed = true

    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, so code
     * touching it must run inside the view lifecycle, as the coroutines here do.
     */
    val binding get() = _binding!!

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is created; the result goes to NotificationPermissionCallback.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            NotificationPermissionCallback()
        )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to container; the fragment manager adds the returned root
        // itself.
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        // id of the view looked up last; reported if that view is missing
        var id = R.id.alertBar
        // Each lookup either yields its view or leaves the run block early, with id still naming
        // the view that failed, and the code after the block reports it. For example, if
        // connectionModeTextView is absent, id ends as R.id.connectionModeTextView.
        run {
            val alertBar = ViewBindings.findChildViewById<AlertBarView>(view, id) ?: return@run
            id = R.id.arrowImageView
            // arrowImageView is checked for presence only; it is not passed into the binding.
            ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.businessLogoImageView
            val businessLogoImageView = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.connectLabelTextView
            val connectLabelTextView = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.connectedAnimationView
            val connectedAnimationView =
                ViewBindings.findChildViewById<LottieAnimationView>(view, id) ?: return@run
            id = R.id.connectionIssueTextView
            val connectionIssueTextView = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.connectionModeTextView
            val connectionModeTextView = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.disconnectedImageView
            val disconnectedImageView =
                ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.flagImageView
            val flagImageView = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.imageViewConnectionDetails
            val imageViewConnectionDetails =
                ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.locationTextView
            val locationTextView = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.mainConnectDisconnectButton
            val mainConnectDisconnectButton =
                ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run
            id = R.id.mainServerSelectorButton
            val mainServerSelectorButton =
                ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run
            id = R.id.mainVPNStateTextView
            val mainVPNStateTextView =
                ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.protocolTextView
            val protocolTextView = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.rootContainer
            val rootContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run
            id = R.id.timeConnected
            val timeConnected = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.titleBar
            val titleBar = ViewBindings.findChildViewById<TitleBar>(view, id) ?: return@run
            // The layout root must be a ScrollView; any other root type fails here with a
            // ClassCastException.
            val root = view as ScrollView
            _binding = MainFragmentBinding(
                root, alertBar, businessLogoImageView, connectLabelTextView, connectedAnimationView,
                connectionIssueTextView, connectionModeTextView, disconnectedImageView, flagImageView,
                imageViewConnectionDetails, locationTextView, mainConnectDisconnectButton,
                mainServerSelectorButton, mainVPNStateTextView, protocolTextView, rootContainer,
                timeConnected, titleBar
            )
            // Returning from inside run exits onCreateView, so the throw below runs only when a
            // lookup failed.
            return root
        }
        // getResourceName gives the package-qualified entry name, so the crash message names the
        // missing view readably.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after super is enough, because collectors started with repeatOnLifecycle have
        // already stopped at onStop.
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Stops the per-second timer while the screen is not in the foreground; onResume starts a
        // fresh one if the VPN is still connected.
        viewModel.connectionTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the timer only when connected, since onPause cancelled it; when disconnected it
        // hides the time label instead.
        updateTimerVisibility(viewModel.isConnected())
    }

    override fun onStart() {
        super.onStart()
        // Asks the view model to refresh the alert each time the screen starts; the result reaches
        // the alert bar through alertFlow.
        viewModel.updateAlert()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.mainConnectDisconnectButton.setOnClickListener(ConnectButtonListener(this))
        binding.imageViewConnectionDetails.setOnClickListener(MainFragmentClickListener(this, 0))
        binding.connectionModeTextView.setOnClickListener(TaggedClickListener(this, 7))

        // With no arguments an empty Bundle is used, so connectVpn reads as false; the class
        // loader is set so values written by MainFragmentArgs can be read back.
        val args = arguments ?: Bundle()
        args.classLoader = MainFragmentArgs::class.java.classLoader
        val connectVpn = if (args.containsKey("connectVpn")) args.getBoolean("connectVpn") else false
        // Only an existing arguments bundle can be reset. The activity call is skipped when the
        // host is not MainActivity.
        if (connectVpn) {
            // reset the flag so the connection is only requested once
            arguments?.putBoolean("connectVpn", false)
            (activity as? MainActivity)?.apply { connectVpnEvenIfConnected() }
        }

        // Observed with the view lifecycle owner, so the observer is removed with the view;
        // ObserverWrapper passes each connection-time value on to MultiActionFunction.
        viewModel.connectionTimeAlias.observe(viewLifecycleOwner, ObserverWrapper(MultiActionFunction(this, 7)))
        // repeatOnLifecycle restarts collection at each onStart and cancels it at onStop;
        // collectLatest cancels an unfinished render when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.vpnStatusFlow.collectLatest { vpnModelState ->
                    binding.apply {
                        val isInitialStart = vpnModelState.isInitialStart
                        val isQuickConnect = vpnModelState.isQuickConnect
                        val isVpnConnected = vpnModelState.isVpnConnected
                        val selectedServerLocation = vpnModelState.selectedServerLocation
                        val isNetworkAvailable = vpnModelState.isNetworkAvailable
                        val affectedServer = vpnModelState.affectedServer

                        // Skipping the transition for the initial state keeps the first render
                        // from animating views into place.
                        if (!isInitialStart) {
                            TransitionManager.beginDelayedTransition(
                                rootContainer,
                                AutoTransition().setOrdering(TransitionSet.ORDERING_TOGETHER)
                            )
                        }

                        // Each branch sets the selector button's visibility itself; a branch that
                        // leaves locationTextView or flagImageView unset keeps whatever the
                        // previous state drew there.
                        when (selectedServerLocation) {
                            is ServerChoice.FastestServer -> {
                                mainServerSelectorButton.isVisible = true
                                val server = selectedServerLocation.serverItem
                                // The connected server is shown only when both conditions hold;
                                // otherwise the generic fastest-server label and icon replace it.
                                if (selectedServerLocation.isConnected && server != null) {
                                    locationTextView.text = server.name
                                    flagImageView.isVisible = server.iconUrl != null
                                    // flagImage will not always be available
                                    val strokeWidth = resources.getDimension(R.dimen.server_list_flag_icon_stroke_width)
                                    Glide.with(this@MainFragment).load(server.iconUrl)
                                        .transform(StrokeTransformation(strokeWidth))
                                        .into(flagImageView)
                                } else { // no connected server to show
                                    locationTextView.text = getString(R.string.fastestserver_fastest_server)
                                    flagImageView.setImageResource(R.drawable.ic_fastest_server)
                                    flagImageView.isVisible = true
                                }
                            }
                            is ServerChoice.SpecificServer -> {
                                mainServerSelectorButton.isVisible = true
                                val server = selectedServerLocation.serverItem
                                locationTextView.text = server.name
                                flagImageView.isVisible = server.iconUrl != null
                                // Glide is asked to load only when a URL exists; with none, the
                                // flag is hidden and keeps its old image.
                                server.iconUrl?.let {
                                    val width = resources.getDimension(R.dimen.server_list_flag_icon_stroke_width)
                                    Glide.with(this@MainFragment).load(it)
                                        .transform(StrokeTransformation(width))
                                        .into(flagImageView)
                                }
                            }
                            is ServerChoice.AnyRegion -> {
                                // AnyRegion only hides the selector button and leaves the location
                                // text and flag as they were.
                                mainServerSelectorButton.isVisible = false
                            }
                            is ServerChoice.Region -> {
                                // A missing regionItem hides the selector button rather than
                                // showing an empty location.
                                selectedServerLocation.regionItem?.let { region ->
                                    mainServerSelectorButton.isVisible = true
                                    locationTextView.text = region.regionName
                                    flagImageView.setImageDrawable(requireContext().getDrawable(region.flagResId))
                                    flagImageView.isVisible = true
                                } ?: run { mainServerSelectorButton.isVisible = false }
                            }
                        }

                        // Row 2 - protected by
                        connectionModeTextView.text = getString(
                            R.string.protected_by_connection_mode,
                            getString(
                                if (isQuickConnect) R.string.quick_connect
                                else R.string.advanced
                            )
                        )
                        // The mode label and its compound drawable share one color, white when
                        // disconnected and squash when connected; the drawable gets it through a
                        // single-color state list.
                        val color = requireContext().getColor(
                            if (!isVpnConnected) R.color.white else R.color.squash
                        )
                        connectionModeTextView.setTextColor(color)
                        val csl = ColorStateList.valueOf(color)
                        connectionModeTextView.compoundDrawableTintList = csl
                        val disconnectedServer = affectedServer

                        // When connected, disconnectedImageView becomes INVISIBLE and so keeps its
                        // layout space; when disconnected, the animation becomes GONE.
                        if (isVpnConnected) {
                            disconnectedImageView.isInvisible = true
                            connectLabelTextView.setText(R.string.btn_disconnect_label)
                            connectedAnimationView.isVisible = true
                        } else {
                            disconnectedImageView.isVisible = true
                            connectLabelTextView.setText(R.string.btn_connect_label)
                            connectedAnimationView.isGone = true
                        }

                        // lock the button if the affected server is critical and connecting to critical
                        // locations is not allowed, unless already connected
                        connectButtonAllowed =
                            (isNetworkAvailable && !(disconnectedServer?.serverStatus == ServerStatus.CRITICAL &&
                                !vpnModelState.isAllowConnectionToCriticalLocations)) || isVpnConnected
                        // Worked example: network up, affected server CRITICAL, critical locations
                        // not allowed and not connected gives false, so the button is disabled.
                        // The same state with isVpnConnected true gives true, so a connected user
                        // can always disconnect. No network while not connected also gives false.
                        // The value is kept in the field so connectBtnClicked can restore it after
                        // its lock.
                        mainConnectDisconnectButton.isEnabled = connectButtonAllowed

                        // show the status of the affected server
                        if (disconnectedServer != null) {
                            val disconnectedServerName = disconnectedServer.region
                            // Any status other than CRITICAL, not only a degraded one, selects the
                            // degraded message.
                            val errMsg =
                                if (disconnectedServer.serverStatus == ServerStatus.CRITICAL) {
                                    getString(R.string.location_critical_status, disconnectedServerName)
                                } else {
                                    getString(R.string.location_degraded_status, disconnectedServerName)
                                }
                            connectionIssueTextView.text = errMsg
                            connectionIssueTextView.isVisible = true
                        } else {
                            connectionIssueTextView.isVisible = false
                        }

                        // disable server list button if network is not available
                        mainServerSelectorButton.alpha = if (isNetworkAvailable) 1f else .3f
                        // The selector gets a click action only with network and outside quick
                        // connect; in every other case the listener is removed.
                        if (isNetworkAvailable) {
                            if (!isQuickConnect) mainServerSelectorButton.setOnClickListener(
                                MainFragmentClickListener(this@MainFragment, 1)
                            )
                            else mainServerSelectorButton.setOnClickListener(null)
                        } else {
                            mainServerSelectorButton.setOnClickListener(null)
                        }

                        // Status text precedence is connected, then no network, then kill switch,
                        // then plain disconnected. The shield or kill-switch icon is chosen
                        // alongside it, except when connected, where that image is hidden.
                        if (isVpnConnected) {
                            mainVPNStateTextView.setText(R.string.connected)
                        } else {
                            if (!isNetworkAvailable) {
                                disconnectedImageView.setImageResource(R.drawable.ic_shield_disconnected)
                                mainVPNStateTextView.setText(R.string.bottom_info_not_connected)
                            } else {
                                if (vpnModelState.isKillSwitchConnected) {
                                    disconnectedImageView.setImageResource(R.drawable.ic_kill_switch_active)
                                    mainVPNStateTextView.setText(R.string.kill_switch_active)
                                } else {
                                    disconnectedImageView.setImageResource(R.drawable.ic_shield_disconnected)
                                    mainVPNStateTextView.setText(R.string.disconnected)
                                }
                            }
                        }
                        mainVPNStateTextView.setTextColor(
                            requireContext().getColor(
                                if (isVpnConnected) R.color.text_color_status_connected
                                else R.color.text_color_status_disconnected
                            )
                        )
                        // Runs on every emission, so while connected each status update replaces
                        // the timer with a new one.
                        updateTimerVisibility(isVpnConnected)

                        // Row 3 - timer, protocol
                        protocolTextView.text =
                            getString(
                                R.string.selected_location_protocol,
                                when (vpnModelState.protocol) {
                                    // Protocol code mapping: 1 gives the Chameleon label and 2
                                    // gives OpenVPN 256. Every other value, such as 0 or an
                                    // unknown code, falls back to WireGuard.
                                    1 -> getString(R.string.chameleon)
                                    2 -> getString(R.string.openvpn256)
                                    else -> getString(R.string.wireguard)
                                }
                            )
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.alertFlow.collectLatest { alert ->
                    binding.apply {
                        with(alertBar) {
                            // A null transition makes TransitionManager use its default, so
                            // showing or hiding the bar animates the layout around it.
                            TransitionManager.beginDelayedTransition(rootContainer, null)
                            if (alert == null) {
                                isGone = true // hide the alert bar if there's no alert to show
                            } else {
                                val link = alert.link // Alert Read More Redirect Link
                                // The when is used as an expression, so it must cover every
                                // AlertLevel; a new level needs a style here before this compiles.
                                val style = when (alert.level) {
                                    AlertLevel.INFORMATIONAL -> AlertBarView.Style.INFORMATIONAL
                                    AlertLevel.DEGRADED -> AlertBarView.Style.DEGRADED
                                    AlertLevel.CRITICAL -> AlertBarView.Style.CRITICAL
                                }
                                // show alert
                                show(
                                    alert.message,
                                    if (link != null) getString(R.string.alert_bar_read_more) else null,
                                    style
                                )
                                // The close callback receives the fragment and this alert, so
                                // closing acts on the alert shown at that moment.
                                setOnClosed(MarkAlertReadAction(this@MainFragment, alert))
                                // The read-more label and the click both depend on link; without a
                                // link, the earlier listener is removed so a previous alert's link
                                // cannot be opened.
                                if (link != null) {
                                    setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
                                } else {
                                    setOnClickListener(null)
                                }
                                isVisible = true
                            }
                        }
                    }
                } // collect
            } // repeatOnLifecycle
        } // launch

        // Handle Region auto update
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Formats region_auto_update_alert with the updated region first and the original
                // region second.
                viewModel.regionAutoUpdateFlow.collectLatest {
                    val regString = getString(R.string.region_auto_update_alert, it.updatedRegion, it.originalRegion)
                    notificationHandler.show(binding.root, regString, NotificationDuration.LENGTH_LONG)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Uses collect rather than collectLatest, so each review request is handled before
                // the next one is taken.
                appReviewHelper.reviewRequests.collect(ReviewCollector(this@MainFragment))
            }
        }

        // hand the title bar of this screen to the activity
        activity?.run { if (this is MainActivity) this.setupTitleBar(this@MainFragment.binding.titleBar) }

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); older
        // versions have no such request, so nothing is asked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                notificationPermissionLauncher.launch(
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                )
            }
        }
        // Missing settings, a missing registry or a missing key each give null, which hides the
        // logo.
        val logoImage = viewModel.settingsRepository.settings?.registry?.get("business_logo")
        if (!logoImage.isNullOrBlank()) {
            binding.businessLogoImageView.isVisible = true
            // The catch covers exceptions thrown while the Glide request is built and hides the
            // logo in that case.
            try {
                Glide.with(this).load(logoImage).into(binding.businessLogoImageView)
            } catch (exc: Exception) {
                binding.businessLogoImageView.isGone = true
            }
        } else {
            binding.businessLogoImageView.isGone = true
        }
    }

    // This function will return the boolean flag value depending on the connection availability
    private suspend fun checkConnectionAllowed(): Boolean {
        // Returns false when the host is not MainActivity; otherwise connecting is allowed unless
        // troubleshooting is active.
        val mainActivity = activity as? MainActivity ?: return false
        return !viewModel.globalStateManager.isTroubleshootActive()
    }

    /**
     * Locks the button first. A logged-out user goes to the launch screen. A logged-in user who
     * may connect, or is already connected, toggles the VPN, except when a forced update is needed
     * while disconnected, which opens the force-update screen; a connected user can still
     * disconnect. After 800 ms the button takes back connectButtonAllowed rather than plain true.
     */
    fun connectBtnClicked() {
        viewLifecycleOwner.lifecycleScope.launch {
            // disable the button for a moment to ignore repeated clicks
            binding.mainConnectDisconnectButton.isEnabled = false

            if (viewModel.accountManager.isLoggedIn()) {
                // A connected user passes even while troubleshooting is active, so this check
                // never blocks a disconnect.
                if (checkConnectionAllowed() || viewModel.isConnected()) {
                    if (viewModel.needForceUpdate()) {
                        val isConnected = viewModel.isConnected()
                        if (!isConnected) {
                            FragmentExtensionsKt.navigateWithOptions(this@MainFragment, ActionOnlyNavDirections(R.id.action_mainFragment_to_forceUpdateFragment), null)
                        } else {
                            viewModel.toggleVpnConnection()
                        }
                    } else {
                        viewModel.toggleVpnConnection()
                    }
                }
            } else {
                FragmentExtensionsKt.navigateWithOptions(this@MainFragment, ActionMainFragmentToLaunchFragment(0), null)
            }
            // The 800 ms wait is the click lock; a status emission during it may already have set
            // isEnabled, and the next line overwrites that with the stored value.
            delay(800)
            binding.mainConnectDisconnectButton.isEnabled = connectButtonAllowed
        }
    }

    /**
     * When connected, it cancels the timer held on the view model, starts one that fires at once
     * and then every 1000 ms with ConnectionTimerTask, and shows the time label. The previous
     * timer is always stopped before its replacement starts. When disconnected, it hides the label
     * and cancels the timer.
     */
    private fun updateTimerVisibility(isVpnConnected: Boolean) {
        if (isVpnConnected) {
            val model = viewModel
            model.connectionTimer?.cancel()
            // The Timer runs its task on its own background thread; the task is given the view
            // model, not the views.
            model.connectionTimer = Timer().apply {
                schedule(ConnectionTimerTask(model), 0, 1000)
            }

            binding.timeConnected.isVisible = true
        } else {
            binding.timeConnected.isGone = true
            viewModel.connectionTimer?.cancel()
        }
    }
}
