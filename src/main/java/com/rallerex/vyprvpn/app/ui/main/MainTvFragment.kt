package com.rallerex.vyprvpn.app.ui.main

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.ActionOnlyNavDirections
import androidx.transition.TransitionManager

import com.bumptech.glide.Glide
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.MainTvActivity

import databinding.MainTvBinding
import image.FlagTransformation
import listeners.AboutActionClickListener
import ui.MainTvFragmentArgs
import util.PermissionNavigator

import java.util.Timer

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Main TV screen. It shows the connect button, the selected region with its flag, the connection
 * timer and a looping background video.
 */
class MainTvFragment : Hilt_MainTvFragment<MainTvBinding>() {
    val viewModel by viewModels<MainViewModel>()
    private val notificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return MainTvBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }
    
    /**
     * Returns false when the host is not a MainTvActivity or its view model is null, so no
     * subscription error blocks the button then.
     */
    private suspend fun hasSubscriptionError(): Boolean {
        return (activity as? MainTvActivity)?.mainActivityViewModel?.hasSubscriptionError() == true
    }

    /**
     * Errors block only a new connection. While connected, toggling (disconnecting) stays
     * available. When logged out, a click does nothing.
     */
    private suspend fun connectBtnClicked() {
        val isLoggedIn = viewModel.accountManager.isLoggedIn()
        val warnUpdate = viewModel.needForceUpdate() && !viewModel.isConnected()
        val subscriptionError = hasSubscriptionError() && !viewModel.isConnected()
        
        if (!subscriptionError) {
            if (isLoggedIn && !warnUpdate) {
                viewModel.toggleVpnConnection()
            } else if (isLoggedIn && warnUpdate) {
                PermissionNavigator.navigate(this@MainTvFragment, ActionOnlyNavDirections(2131427483))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.connectButton.setOnClickListener {
            lifecycleScope.launch {
                connectBtnClicked()
            }
        }

        // Falls back to an empty bundle so the checks below run without a null test. The class
        // loader is set before any value is read.
        val args = arguments ?: Bundle()
        args.classLoader = MainTvFragmentArgs::class.java.classLoader
        
        if (args.containsKey("connectVpn") && args.getBoolean("connectVpn")) {
            // Clear the flag so the connection is only started once
            arguments?.putBoolean("connectVpn", false)

            val mainTvActivity = activity as? MainTvActivity
            mainTvActivity?.mainActivityViewModel?.connectVpn()
        }

        viewModel.duration.observe(viewLifecycleOwner) {
            binding!!.connectionDetails.locationName.text = stringToHHMMSS(it)
        }

        // Collect the connection state for the view's lifecycle
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.DESTROYED) {
                viewModel.vpnConnectionStateFlow.collectLatest { ui ->
                    TransitionManager.beginDelayedTransition(binding!!.root, null)
                    val regionState = ui.regionState
                    val selectedHost = when (regionState) {
                        RegionState.Empty -> null
                        is RegionState.Location -> regionState.ipLocation?.name
                        is RegionState.Region -> regionState.region?.name
                        is RegionState.Custom -> regionState.location.name
                    }
                    // In the Location state the top label stays hidden, and the name appears only
                    // in the details card.
                    val isLocation = regionState is RegionState.Location
                    if (isLocation) {
                        binding!!.locationName.visibility = View.GONE
                    } else {
                        binding!!.locationName.text = selectedHost
                        binding!!.locationName.visibility = if (selectedHost != null) View.VISIBLE else View.GONE
                    }
                    binding!!.connectionDetails.locationName.text = selectedHost
                    binding!!.connectionDetails.locationLayout.visibility =
                        if (selectedHost != null) View.VISIBLE else View.GONE

                    // Location shows a flag only in the details card. Region and Custom show it in
                    // both places. Region loads a resource without the thumbnail transform.
                    when (regionState) {
                        RegionState.Empty -> {
                            binding!!.connectionDetails.flagImage.visibility = View.GONE
                            binding!!.flagImage.visibility = View.GONE
                        }

                        is RegionState.Location -> {
                            val thumbnailSize = resources.getDimension(R.dimen.country_flag_thumbnail_size)
                            val ipLoc = regionState.ipLocation
                            binding!!.connectionDetails.flagImage.visibility =
                                if (ipLoc?.flagUrl != null) View.VISIBLE else View.GONE
                            Glide.with(this@MainTvFragment)
                                .load(ipLoc?.flagUrl)
                                .transform(FlagTransformation(thumbnailSize))
                                .into(binding!!.connectionDetails.flagImage)
                            binding!!.flagImage.visibility = View.GONE
                        }

                        is RegionState.Region -> {
                            val region = regionState.region
                            binding!!.flagImage.visibility = if (region != null)  View.VISIBLE else View.GONE
                            Glide.with(this@MainTvFragment)
                                .load(region?.flagRes)
                                .into(binding!!.flagImage)
                            binding!!.connectionDetails.flagImage.visibility =
                                if (region != null)  View.VISIBLE else View.GONE
                            Glide.with(this@MainTvFragment)
                                .load(region?.flagRes)
                                .into(binding!!.connectionDetails.flagImage)
                        }

                        is RegionState.Custom -> {
                            val thumbnailSize = resources.getDimension(R.dimen.country_flag_thumbnail_size)
                            val customLocation = regionState.location
                            binding!!.flagImage.visibility =
                                if (customLocation.flagUrl != null) View.VISIBLE else View.GONE
                            Glide.with(this@MainTvFragment)
                                .load(customLocation.flagUrl)
                                .transform(FlagTransformation(thumbnailSize))
                                .into(binding!!.flagImage)
                            binding!!.connectionDetails.flagImage.visibility =
                                if (customLocation.flagUrl != null) View.VISIBLE else View.GONE
                            Glide.with(this@MainTvFragment)
                                .load(customLocation.flagUrl)
                                .transform(FlagTransformation(thumbnailSize))
                                .into(binding!!.connectionDetails.flagImage)
                        }
                    }

                    // Update Vpn Status
                    val isConnected = ui.isConnected
                    // Each connected emission cancels the previous ticker before scheduling a new
                    // one, so only one task runs. It first fires at once and then every 1000 ms.
                    if (isConnected) {
                        viewModel.timer?.cancel()
                        val ticker = Timer()
                        ticker.schedule(ConnectionTimerTask(viewModel), 0, 1000)
                        viewModel.timer = ticker
                    } else {
                        viewModel.timer?.cancel()
                    }

                    val hasSub = ui.hasSubscription
                    with(binding!!) {
                        val bg = backgroundView
                        val animation = connectedAnimation
                        val detailsCard = connectionDetails.card
                        val disconnectedInfo = disconnectedLayout
                        val connectBtn = connectButton
                        if (isConnected) {
                            connectBtn.setText(R.string.disconnect)
                            statusText.setText(R.string.period_empty)
                            disconnectedInfo.visibility = View.GONE
                            detailsCard.visibility = View.VISIBLE
                            animation.visibility = View.VISIBLE
                            bg.setBackgroundResource(R.drawable.connecting_tv)
                        } else {
                            connectBtn.setText(R.string.connect)
                            if (!hasSub) {
                                statusText.setText(R.string.subscribe_to_vypervpn)
                            } else {
                                statusText.setText(R.string.quick_connect_msg)
                            }
                            disconnectedInfo.visibility = View.VISIBLE
                            detailsCard.visibility = View.GONE
                            animation.visibility = View.GONE
                            bg.setBackgroundResource(R.drawable.connection_bg_checking)
                        }
                        // The button stays enabled while connected, even without a subscription,
                        // so the user can still disconnect.
                        val enableBtn = hasSub || isConnected
                        connectBtn.isEnabled = enableBtn
                        if (!enableBtn) {
                            // Focus moves to the about button when the connect button is disabled.
                            binding!!.aboutButton.requestFocus()
                        }
                    }
                }
            }
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). The request
        // result is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                notificationPermissionLauncher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
            }
        }

        // Gives the connect button initial focus for D-pad navigation. A later collected state may
        // move it to the about button.
        binding!!.connectButton.requestFocus()
        binding!!.aboutButton.setOnClickListener(AboutActionClickListener(this@MainTvFragment, 7))
    }

    // Define play action logic to be executed after VideoView is prepared
    private fun backgroundVideoPrepared(videoView: VideoView) {
        videoView.start()
    }

    override fun onResume() {
        super.onResume()

        // onPause cancels the ticker, so it is rescheduled here when returning to a connected
        // state. This uses the same 0 ms delay and 1000 ms period as the state collector.
        if (viewModel.isConnected()) {
            viewModel.timer?.cancel()
            val ticker = Timer()
            ticker.schedule(ConnectionTimerTask(viewModel), 0, 1000)
            viewModel.timer = ticker
        } else {
            viewModel.timer?.cancel()
        }

        val videoView = binding!!.backgroundVideo

        // The video is reloaded only when it is not already playing. The cover is made fully
        // opaque first.
        if (!videoView.isPlaying) {
            binding!!.videoCover.setAlpha(1f)
            videoView.setVideoURI(
                Uri.parse(
                    "android.resource://" + requireContext().packageName + "/" + R.raw.background_tv
                )
            )
            // Playback starts once the video is prepared. The direct start() call below is also
            // made.
            videoView.setOnPreparedListener {
                backgroundVideoPrepared(videoView)
            }
            videoView.start()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the ticker while the screen is not in the foreground. onResume restarts it if
        // still connected.
        viewModel.timer?.cancel()
    }

    /**
     * This fragment does not handle back presses itself.
     */
    override val shouldHandleBackPress: Boolean = false

}
