/*
 * Shows live details of the current connection: status, elapsed time, traffic since connecting,
 * network type, public and server addresses, protocol and ping. Each connection-state emission
 * runs handleConnectionState. In a connected state it fills the detail rows and starts two
 * one-second Timer tasks; otherwise it cancels the clock task and resets the views to their
 * defaults. The tasks run on timer threads and post every view update through lifecycleScope,
 * writing only while the fragment is visible and still connected. Traffic totals are TrafficStats
 * counters minus a baseline kept in preferences, and both timers are cancelled for good in
 * onDestroy.
 */
package com.rallerex.vyprvpn.app.ui.connectiondetails

import android.Manifest
import android.net.TrafficStats
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.states.LocationPermissionType
import com.rallerex.vyprvpn.app.common.states.TransportType
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentConnectionDetailsBinding
import app.util.AppHelpers
import kotlinx.coroutines.launch
import androidx.navigation.fragment.findNavController
import app.ext.FragmentExtensionsKt
import app.navigation.ActionConnectionDetailsFragmentToLocationPermissionFragmentPriorS
import timber.log.Timber
import app.util2.BrowserLauncher
import app.util2.ByteFormatter
import app.util2.TextHighlighter
import java.text.DecimalFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Hilt injects this fragment through the generated Hilt_ base class, which also declares the
 * binding property that onCreateView assigns.
 */
@AndroidEntryPoint
class ConnectionDetailsFragment : Hilt_ConnectionDetailsFragment<FragmentConnectionDetailsBinding>() {

    /**
     * Scoped to this fragment, so it survives configuration changes and is shared by every method
     * here.
     */
    val viewModel: ConnectionDetailsViewModel by viewModels()

    /**
     * Ticks the connected clock once a second; it is replaced on each connected state and
     * cancelled in the kill-switch and disconnected branches.
     */
    private var connectionTimerTask: TimerTask? = null
    /**
     * Owns one background thread for the clock task; once cancelled in onDestroy it accepts no
     * more tasks.
     */
    private val connectionTimer = Timer()

    /**
     * Public, and shadowed inside handleConnectionState by a local of the same name, so that code
     * reaches it through this@ConnectionDetailsFragment.
     */
    var dataTimerTask: TimerTask? = null
    private val dataTimer = Timer()
    /**
     * Upload bytes since the baseline, written by the data task on the timer thread and zeroed by
     * resetDataViews.
     */
    private var uploadedBytes = 0L

    /**
     * The emitted value is ignored; any connection-state change re-evaluates the whole screen.
     */
    private val dataObserver = Observer<Any?> {
        handleConnectionState()
    }

    /**
     * Shows the enum constant's name, or the row's default when the transport is null.
     */
    private val statusObserver = Observer<TransportType?> { transportType ->
        binding.connectionNetwork.setValueOrDefault(transportType?.name)
    }

    private val serverObserver = Observer<String?> { publicIp ->
        binding.connectionPublicIP.setValueOrDefault(publicIp)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation, not after a restore, and only on API 29 and above.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // With no context, onCreate returns here and skips the permission check.
            if (!BrowserLauncher.isLocationPermissionGranted(context ?: return)) {
                // Android 10+: ask for the location permission when it is missing
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Reached only when the system would show no rationale, which includes the
                    // case where permission was never requested.
                    val directions = ActionConnectionDetailsFragmentToLocationPermissionFragmentPriorS()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // API 31 and above navigates by destination id with the generated
                        // directions' arguments; older versions pass the directions object to the
                        // extension helper.
                        findNavController().navigate(R.id.locationPermissionFragmentAlongS, directions.arguments)
                    } else {
                        FragmentExtensionsKt.navigateWithOptions(this, directions, null)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Every later method reads binding, so no view may be touched before this assignment.
        binding = FragmentConnectionDetailsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each task is cancelled before its Timer so no further tick posts UI work; Timer.cancel
        // also ends that timer's thread.
        connectionTimerTask?.cancel()
        connectionTimerTask = null
        connectionTimer.cancel()
        dataTimerTask?.cancel()
        dataTimerTask = null
        dataTimer.cancel()
    }

    override fun onStart() {
        super.onStart()
        // Added in onStart and cleared in onStop, so the transport rows update only while started
        // and repeated starts do not stack observers.
        viewModel.connectionMonitor.transportType.observe(viewLifecycleOwner, statusObserver)
        // A second observer on the same LiveData; both receive every transport value.
        viewModel.connectionMonitor.transportType.observe(viewLifecycleOwner, DefaultNetworkObserver(this))
    }

    override fun onStop() {
        super.onStop()
        // Removes every observer this view owner holds on transportType, including the
        // DefaultNetworkObserver added in onStart.
        viewModel.connectionMonitor.transportType.removeObservers(viewLifecycleOwner)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs once before the state observer is added; that observer later gets the current value
        // when the view starts, so this can run twice.
        handleConnectionState()

        // The code below turns a byte count into bits and picks a decimal unit; for example, 250
        // bytes become 2000 bits, fall in the kilobit range and print as 2 Kb.
        val dataValue = 0
        val kilobyte = 1000
        val megabyte = kilobyte * 1000
        val gigabyte = megabyte * 1000.toDouble()
        val terabyte = gigabyte * 1000
        var bytes = dataValue.toDouble()
        // Negative input is clamped to zero before scaling.
        if (bytes < 0.0) {
            Timber.d("Invalid argument %s - must be positive, truncating to zero.", bytes)
            bytes = 0.0
        }
        // From here the value is in bits, matching the lower-case b units.
        bytes *= 8.0
        val unit: String
        when {
            bytes >= kilobyte && bytes < megabyte -> {
                bytes /= kilobyte
                unit = "Kb"
            }
            bytes >= megabyte && bytes < gigabyte -> {
                bytes /= megabyte
                unit = "Mb"
            }
            bytes >= gigabyte && bytes < terabyte -> {
                bytes /= gigabyte
                unit = "Gb"
            }
            bytes >= terabyte -> {
                bytes /= terabyte
                unit = "Tb"
            }
            else -> {
                unit = "b"
            }
        }
        // Keeps at most two decimals and drops trailing zeros, so 1.5 prints as 1.5 and 2.0 as 2.
        val result = DecimalFormat("####.##").format(bytes)

        // With the value fixed at 0, the else branch applies and both data views start as 0 b
        // until the data task writes real totals.
        val dataValueString = "$result $unit"
        binding.downloadedData.dataView.text = dataValueString
        binding.uploadedData.dataView.text = dataValueString

        // init state
        viewModel.stateManager.connectionState.observe(viewLifecycleOwner, dataObserver)
        // The public IP row follows the view model's value, and null shows the row's default.
        viewModel.publicIp.observe(viewLifecycleOwner, serverObserver)

        // Highlights part of the text in the squash color
        val boldString = getString(R.string.is_protecting)
        val normalString = getString(R.string.protecting_you)
        TextHighlighter.highlightText(binding.protectingYou, boldString, normalString, null, R.color.squash, 0)
    }

    fun handleConnectionState() {
        // The state observer can fire when the fragment is not attached; this check keeps
        // getString and binding from being used then.
        if (!isAdded) return
        when {
            // Branch order matters: a connected state wins, then viewModel.isConnected without a
            // connected state means the kill switch is active, and anything else is disconnected.
            AppHelpers.isConnectedState(viewModel.stateManager) -> {
                binding.connectionStatus.setValue(getString(R.string.connected))
                // A missing start time falls back to 0, so elapsed time is then counted from the
                // device's boot.
                val timerValue = viewModel.stateManager.lastConnectedTime ?: 0L

                val connectionTask = object : TimerTask() {
                    override fun run() {
                        // time passed since the connection was made
                        val elapsedSeconds = (SystemClock.elapsedRealtime() - timerValue) / 1000
                        // Example: 3725 seconds elapsed gives 1 hour, 2 minutes and 5 seconds,
                        // shown as 01:02:05; hours do not wrap at 24.
                        val hours = (elapsedSeconds / 3600).toInt()
                        val minutes = (elapsedSeconds / 60 % 60).toInt()
                        val seconds = (elapsedSeconds % 60).toInt()
                        // This runs on the timer thread, so the view write is posted to the main
                        // thread and re-checks visibility and state there.
                        lifecycleScope.launch {
                            if (isVisible && AppHelpers.isConnectedState(viewModel.stateManager)) {
                                binding.connectionTimeConnected.setValue(
                                    String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds))
                            }
                        }
                    }
                }
                // Cancelling the previous task first leaves one clock running after repeated
                // connected emissions; the first tick is immediate, then one every 1000 ms.
                connectionTimerTask?.cancel()
                connectionTimerTask = connectionTask
                connectionTimer.schedule(connectionTask, 0L, 1000L)

                viewLifecycleOwner.lifecycleScope.launch {
                    var initialDownloadedBytes = viewModel.preferences.getTotalBytesReceivedBeforeConnect()
                    var initialUploadedBytes = viewModel.preferences.getTotalBytesSentBeforeConnect()

                    // A stored baseline of 0 is treated as no baseline, so the current device
                    // totals become the baseline and are saved for later visits.
                    if (initialDownloadedBytes == 0L) {
                        var totalRxBytes = TrafficStats.getTotalRxBytes()
                        // An UNSUPPORTED counter falls back to 0 so the later subtraction stays
                        // defined.
                        if (totalRxBytes == TrafficStats.UNSUPPORTED.toLong()) {
                            Timber.d("Device does not support traffic stat monitoring.")
                            totalRxBytes = 0L
                        }
                        initialDownloadedBytes = totalRxBytes
                        viewModel.preferences.setTotalBytesReceivedBeforeConnect(initialDownloadedBytes)
                    }
                    if (initialUploadedBytes == 0L) {
                        var totalTxBytes = TrafficStats.getTotalTxBytes()
                        if (totalTxBytes == TrafficStats.UNSUPPORTED.toLong()) {
                            Timber.d("Device does not support traffic stat monitoring.")
                            totalTxBytes = 0L
                        }
                        initialUploadedBytes = totalTxBytes
                        viewModel.preferences.setTotalBytesSentBeforeConnect(initialUploadedBytes)
                    }

                    val dataTimerTask = object : TimerTask() {
                        override fun run() {
                            var downloadedBytes = TrafficStats.getTotalRxBytes()
                            if (downloadedBytes == TrafficStats.UNSUPPORTED.toLong()) {
                                Timber.d("Device does not support traffic stat monitoring.")
                                downloadedBytes = 0L
                            }
                            var currentUploadedBytes = TrafficStats.getTotalTxBytes()
                            if (currentUploadedBytes == TrafficStats.UNSUPPORTED.toLong()) {
                                Timber.d("Device does not support traffic stat monitoring.")
                                currentUploadedBytes = 0L
                            }
                            // Shown totals are traffic since the baseline, not per-second speed.
                            downloadedBytes -= initialDownloadedBytes
                            // Example: with a receive baseline of 10,000,000 and a counter now at
                            // 12,500,000, 2,500,000 bytes are formatted as downloaded.
                            uploadedBytes = (currentUploadedBytes - initialUploadedBytes)
                            val downloadedText = ByteFormatter.formatBytes(downloadedBytes)
                            val uploadedText = ByteFormatter.formatBytes(uploadedBytes)
                            lifecycleScope.launch {
                                // Views change only while visible, connected and on Ethernet,
                                // Wi-Fi or cellular; otherwise the last text stays.
                                if (isVisible &&
                                    AppHelpers.isConnectedState(viewModel.stateManager) &&
                                    viewModel.connectionMonitor.transportType.value in arrayOf(
                                        TransportType.ETHERNET,
                                        TransportType.WIFI,
                                        TransportType.CELLULAR,
                                    )
                                ) {
                                    binding.downloadedData.dataView.text = downloadedText
                                    binding.uploadedData.dataView.text = uploadedText
                                }
                            }
                        }
                    }
                    // Same cancel-then-replace pattern as the clock, applied to the field rather
                    // than the local task.
                    this@ConnectionDetailsFragment.dataTimerTask?.cancel()
                    this@ConnectionDetailsFragment.dataTimerTask = dataTimerTask
                    dataTimer.schedule(dataTimerTask, 0L, 1000L)
                }
                // Tied to the view lifecycle, so it is cancelled if the view is destroyed before
                // the details are read.
                viewLifecycleOwner.lifecycleScope.launch {
                    setConnectedState()
                }
            }
            viewModel.isConnected -> {
                binding.connectionStatus.setValue(getString(R.string.kill_switch_active))
                // Kill switch: both tasks stop and every detail and data row returns to its
                // default.
                connectionTimerTask?.cancel()
                connectionTimerTask = null
                dataTimerTask?.cancel()
                dataTimerTask = null
                resetDataViews()
                resetDetailViews()
            }
            else -> {
                binding.connectionStatus.setValue(getString(R.string.disconnected))
                // Disconnected: the clock stops and both the detail rows and data rows return to
                // defaults.
                connectionTimerTask?.cancel()
                connectionTimerTask = null
                resetDetailViews()
                resetDataViews()
            }
        }
    }

    /** Shows the time connected, on the main thread, while the screen shows a connection. */
    fun showTimeConnected(hours: Int, minutes: Int, seconds: Int) {
        lifecycleScope.launch {
            if (isVisible && AppHelpers.isConnectedState(viewModel.stateManager)) {
                binding.connectionTimeConnected.setValue(
                    String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds))
            }
        }
    }

    /**
     * Suspends while reading preferences and is called only from the connected branch.
     */
    private suspend fun setConnectedState() {
        // protocol ids: 1 = Chameleon, 5 = WireGuard, anything else = OpenVPN
        binding.connectionProtocol.setValue(getString(
            when (viewModel.preferences.getCurrentProtocol()) {
                1 -> R.string.chameleon_title_short
                5 -> R.string.wireguard_title_short
                else -> R.string.openvpn_256_title_short
            }
        ))
        binding.connectionServer.setValueOrDefault(viewModel.preferences.getCurrentServerName())
        binding.connectionVyprVPNIP.setValueOrDefault(
            viewModel.preferences.getDataStoreValue(VyprPreferences.PreferenceKey.LastResolvedServerPhysicalIp)
        )
        viewModel.getLatency().let {
            // A latency of -1 means no measurement, so the ping row shows its default instead of a
            // millisecond value.
            if (it != -1) {
                binding.connectionAveragePing.setValue(getString(
                    R.string.time_miillis,
                    it
                ))
            } else {
                binding.connectionAveragePing.showDefaultValue()
            }
        }
    }

    /**
     * Clears the detail rows but not connectionStatus, which each caller sets itself.
     */
    private fun resetDetailViews() = binding!!.run {
        connectionProtocol.showDefaultValue()
        connectionServer.showDefaultValue()
        connectionTimeConnected.showDefaultValue()
        connectionVyprVPNIP.showDefaultValue()
        connectionAveragePing.showDefaultValue()
    }

    /**
     * Public; it shows the no-data text in both data views and zeroes the stored upload count.
     */
    fun resetDataViews() = binding!!.run {
        downloadedData.dataView.text = getString(R.string.connection_details_no_data)
        uploadedData.dataView.text = getString(R.string.connection_details_no_data)
        uploadedBytes = 0L
    }
}
