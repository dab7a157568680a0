/*
 * Runs a TV main screen for a VPN. It has a connect button that toggles the connection or
 * navigates away, a status layout rebuilt from each emitted VPN status, a once-per-second
 * connection ticker and a looping background video. onCreateView stores the binding that every
 * later step reads through binding!!. onViewCreated wires the click path (coroutine, then
 * connectBtnClicked, then the view model), consumes a one-shot connectVpn argument and starts a
 * collector of vpnStatusFlow. The Timer held on the view model is cancelled before being replaced,
 * both in that collector and in onResume, and onPause cancels it.
 */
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

import app.ext.FragmentExtensionsKt
import app.mainscreen.MainFragmentArgs
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import databinding.FragmentMainTvBinding
import imaging.StrokeTransformation
import listeners.AboutActionClickListener

import java.util.Timer

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MainTvFragment : Hilt_MainTvFragment<FragmentMainTvBinding>() {
    val viewModel by viewModels<MainViewModel>()
    /**
     * Registered as a property initializer because AndroidX requires registration before the
     * fragment is created. The result callback is empty, so whether the user grants or denies the
     * permission has no effect here.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated with attachToRoot false because the fragment manager attaches the returned root
        // itself. The binding is kept because every later method reads it.
        return FragmentMainTvBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }
    
    /**
     * Returns false when the host is not a MainTvActivity, so no subscription error blocks the
     * button then. A subscription on hold is the error.
     */
    private suspend fun hasSubscriptionError(): Boolean {
        // Any null along the safe-call chain makes the comparison with true evaluate to false.
        return (activity as? MainTvActivity)?.viewModel?.vyprPreferences
            ?.getDataStoreValue(VyprPreferences.PreferenceKey.PlayAccountOnHold) == true
    }

    private suspend fun connectBtnClicked() {
        val isLoggedIn = viewModel.accountManager.isLoggedIn()
        // The update check and the subscription check apply only while disconnected, so a
        // connected, logged-in user can always reach toggleVpnConnection and disconnect.
        val warnUpdate = viewModel.needForceUpdate() && !viewModel.isConnected()
        val subscriptionError = hasSubscriptionError() && !viewModel.isConnected()
        
        // Decision table: a subscription error does nothing, logged in without a forced update
        // toggles, logged in with a forced update navigates, and not logged in does nothing. For
        // example, a user who is disconnected and logged in with needForceUpdate true is navigated
        // away instead of connected.
        if (!subscriptionError) {
            if (isLoggedIn && !warnUpdate) {
                viewModel.toggleVpnConnection()
            } else if (isLoggedIn && warnUpdate) {
                // The directions carry only a destination id and no arguments, and null is passed
                // for the navigation options.
                FragmentExtensionsKt.navigateWithOptions(this@MainTvFragment, ActionOnlyNavDirections(2131427483), null)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.connectButton.setOnClickListener {
            // A coroutine is needed because every check in connectBtnClicked is a suspend call.
            lifecycleScope.launch {
                connectBtnClicked()
            }
        }

        // A fragment with no arguments gets an empty Bundle, so the connectVpn branch below is
        // skipped.
        val args = arguments ?: Bundle()
        // Reading values from the Bundle uses the class loader of the generated args class.
        args.classLoader = MainFragmentArgs::class.java.classLoader
        
        if (args.containsKey("connectVpn") && args.getBoolean("connectVpn")) {
            // Clear the flag so the connection is only started once
            arguments?.putBoolean("connectVpn", false)

            val mainTvActivity = activity as? MainTvActivity
            // This does nothing when the host is not a MainTvActivity.
            mainTvActivity?.viewModel?.connectVpnEvenIfConnected()
        }

        // Observing with viewLifecycleOwner stops these updates when the view is destroyed, not
        // when the fragment is.
        viewModel.connectionTimeText.observe(viewLifecycleOwner) {
            binding!!.connectionDetails.connectionTime.text = it
        }

        // Collect the connection state for the view's lifecycle
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts each time the view reaches STARTED and is cancelled when it
            // stops. collectLatest also cancels an unfinished update when a newer status arrives,
            // including the suspend hasSubscriptionError call further down.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.vpnStatusFlow.collectLatest { ui ->
                    TransitionManager.beginDelayedTransition(binding!!.root, null)
                    val regionState = ui.selectedServerLocation
                    // Gives the label text for each choice. For example, a Region whose regionItem
                    // is null gives null, which hides both location labels.
                    val selectedHost = when (regionState) {
                        is ServerChoice.AnyRegion -> null
                        is ServerChoice.FastestServer -> regionState.serverItem?.name
                        is ServerChoice.Region -> regionState.regionItem?.regionName
                        is ServerChoice.SpecificServer -> regionState.serverItem.name
                        else -> null
                    }
                    // For the fastest server the top label is always hidden, but the details card
                    // below still shows the server name.
                    val isLocation = regionState is ServerChoice.FastestServer
                    if (isLocation) {
                        binding!!.locationName.visibility = View.GONE
                    } else {
                        binding!!.locationName.text = selectedHost
                        binding!!.locationName.visibility = if (selectedHost != null) View.VISIBLE else View.GONE
                    }
                    binding!!.connectionDetails.locationName.text = selectedHost
                    binding!!.connectionDetails.locationLayout.visibility =
                        if (selectedHost != null) View.VISIBLE else View.GONE

                    // Flag rules: AnyRegion hides both flags, FastestServer shows only the details
                    // flag from a URL, Region loads both flags from a resource id, and
                    // SpecificServer loads both from a URL with a stroke.
                    when (regionState) {
                        is ServerChoice.AnyRegion -> {
                            binding!!.connectionDetails.flagImage.visibility = View.GONE
                            binding!!.flagImage.visibility = View.GONE
                        }

                        is ServerChoice.FastestServer -> {
                            // getDimension returns the size in pixels as a float, and that value
                            // is passed to StrokeTransformation.
                            val thumbnailSize = resources.getDimension(R.dimen.country_flag_thumbnail_size)
                            val ipLoc = regionState.serverItem
                            binding!!.connectionDetails.flagImage.visibility =
                                if (ipLoc?.iconUrl != null) View.VISIBLE else View.GONE
                            Glide.with(this@MainTvFragment)
                                .load(ipLoc?.iconUrl)
                                .transform(StrokeTransformation(thumbnailSize))
                                .into(binding!!.connectionDetails.flagImage)
                            binding!!.flagImage.visibility = View.GONE
                        }

                        is ServerChoice.Region -> {
                            val region = regionState.regionItem
                            // The top flag appears only when a region item exists, and the same
                            // null test controls the details flag.
                            binding!!.flagImage.visibility = if (region != null)  View.VISIBLE else View.GONE
                            Glide.with(this@MainTvFragment)
                                .load(region?.flagResId)
                                .into(binding!!.flagImage)
                            binding!!.connectionDetails.flagImage.visibility =
                                if (region != null)  View.VISIBLE else View.GONE
                            Glide.with(this@MainTvFragment)
                                .load(region?.flagResId)
                                .into(binding!!.connectionDetails.flagImage)
                        }

                        is ServerChoice.SpecificServer -> {
                            val thumbnailSize = resources.getDimension(R.dimen.country_flag_thumbnail_size)
                            val customLocation = regionState.serverItem
                            binding!!.flagImage.visibility =
                                if (customLocation.iconUrl != null) View.VISIBLE else View.GONE
                            Glide.with(this@MainTvFragment)
                                .load(customLocation.iconUrl)
                                .transform(StrokeTransformation(thumbnailSize))
                                .into(binding!!.flagImage)
                            binding!!.connectionDetails.flagImage.visibility =
                                if (customLocation.iconUrl != null) View.VISIBLE else View.GONE
                            Glide.with(this@MainTvFragment)
                                .load(customLocation.iconUrl)
                                .transform(StrokeTransformation(thumbnailSize))
                                .into(binding!!.connectionDetails.flagImage)
                        }
                    }

                    // Update Vpn Status
                    val isConnected = ui.isVpnConnected
                    // Each connected emission restarts the ticker. With delay 0 and period 1000 ms
                    // the first tick runs at once and then one runs every second on the Timer's
                    // own thread.
                    if (isConnected) {
                        viewModel.connectionTimer?.cancel()
                        val ticker = Timer()
                        ticker.schedule(ConnectionTimerTask(viewModel), 0, 1000)
                        viewModel.connectionTimer = ticker
                    } else {
                        viewModel.connectionTimer?.cancel()
                    }

                    // hasSub is true when there is no subscription error. For example, a
                    // disconnected account on hold gives false, which shows the subscribe prompt,
                    // disables the button and moves focus.
                    val hasSub = !hasSubscriptionError()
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
                        // The button stays enabled while connected, whatever the subscription
                        // state, so disconnecting is never blocked.
                        val enableBtn = hasSub || isConnected
                        connectBtn.isEnabled = enableBtn
                        if (!enableBtn) {
                            // Moves focus off the disabled button so directional navigation is not
                            // left on a control that cannot act.
                            binding!!.aboutButton.requestFocus()
                        }
                    }
                }
            }
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, and it is requested each
        // time the view is created while it is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                notificationPermissionLauncher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
            }
        }

        // Initial focus goes to the connect button, and the collector may later move it to the
        // about button.
        binding!!.connectButton.requestFocus()
        binding!!.aboutButton.setOnClickListener(AboutActionClickListener(this@MainTvFragment, 7))
    }

    // Define play action logic to be executed after VideoView is prepared
    private fun backgroundVideoPrepared(videoView: VideoView) {
        videoView.start()
        // Fades out the cover that onResume made opaque, revealing the video once playback starts.
        // The safe calls skip this when the binding is gone.
        binding?.videoCover?.animate()?.alpha(0f)
    }

    override fun onResume() {
        super.onResume()

        // onPause cancels the ticker, so resuming has to restart it whenever the VPN is still
        // connected.
        if (viewModel.isConnected()) {
            viewModel.connectionTimer?.cancel()
            val ticker = Timer()
            ticker.schedule(ConnectionTimerTask(viewModel), 0, 1000)
            viewModel.connectionTimer = ticker
        } else {
            viewModel.connectionTimer?.cancel()
        }

        val videoView = binding!!.backgroundVideo

        // The video is set up only when it is not already playing, and the cover is made opaque so
        // nothing shows before it is prepared.
        if (!videoView.isPlaying) {
            binding!!.videoCover.setAlpha(1f)
            // The android.resource scheme with the package name and raw resource id points the
            // player at the bundled video.
            videoView.setVideoURI(
                Uri.parse(
                    "android.resource://" + requireContext().packageName + "/" + R.raw.background_tv
                )
            )
            // Looping is set on the prepared MediaPlayer, and then backgroundVideoPrepared starts
            // playback and fades the cover.
            videoView.setOnPreparedListener { mp ->
                mp.isLooping = true
                backgroundVideoPrepared(videoView)
            }
            videoView.start()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the ticker while the screen is not in the foreground.
        viewModel.connectionTimer?.cancel()
    }

    override fun shouldHandleBackPress(): Boolean = false

}
