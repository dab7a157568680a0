/*
 * Drives the untrusted public wifi screen: a feature toggle plus a list of trusted networks read
 * from the database. onContentReady inflates the layout and builds binding5. onViewCreated wires
 * the listeners and the adapter, then observes the network table. onToggleChanged saves the toggle
 * through setToggle, checking location permission first on Android Q and later. binding5 must be
 * set by onContentReady before the other methods run, because they all use it with !!, and
 * onDestroyView clears it again.
 */
package com.rallerex.vyprvpn.app.ui.cynero

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.map
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import app.events.WifiNetwork
import app.ext.FragmentExtensionsKt
import app.perapp.ui.WifiNetworkAdapter
import app.cynero.ActionToLocationPermissionAlongS
import app.cynero.ActionToLocationPermissionPriorS
import app.cynero.CallbackDispatcher
import app.cynero.DatabaseQueryFunction
import app.cynero.NetworkListViewModel
import app.cynero.SwitchClickListener
import app.cynero.TrustedWifiModalClickListener
import com.rallerex.vyprvpn.app.service.ConnectOnUntrustedWifiService
import com.rallerex.vyprvpn.app.ui.notification.NotificationDuration
import app.util2.BrowserLauncher
import com.rallerex.vyprvpn.app.databinding.FragmentPublicWifiBinding
import snackbar.SnackbarBuilder
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@AndroidEntryPoint
class CyneRoFragment : Hilt_CyneRoFragment(), WifiNetworkAdapter.Listener {

    @Inject
    lateinit var notificationHandler: SnackbarBuilder

    @Inject
    lateinit var adapter: WifiNetworkAdapter

    /**
     * Non-null only between onContentReady and onDestroyView; any use with !! outside that window
     * throws.
     */
    private var binding5: FragmentPublicWifiBinding? = null

    val viewModel: NetworkListViewModel by viewModels()

    override fun getTitleRes(): Int = R.string.public_wifi_title
    override fun getDescriptionRes(): Int = R.string.public_wifi_description
    override fun getToggleOnTextRes(): Int = R.string.trusted_wifi_network_on
    override fun getToggleOffTextRes(): Int = R.string.trusted_wifi_network_off

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy, which the fragment would
        // otherwise keep alive after its view is gone.
        binding5 = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The starting enabled state comes from the computed toggle state, not from the switch
        // widget.
        setControlsEnabled(isToggleOn())

        // Set a listener of the public wifi tooltip
        binding5!!.cyneRoProtectionTooltip.setOnClickListener(TrustedWifiModalClickListener())

        // Set a click listener to add a new wifi network
        binding5!!.cyneRoProtectionAdd.setOnClickListener(SwitchClickListener(this, 0))

        adapter.listener = this
        with(binding5!!.cyneRoProtectionTrustedList) {
            this.setHasFixedSize(false)
            this.layoutManager = LinearLayoutManager(view.context)
            this.adapter = this@CyneRoFragment.adapter
        }
        // Show the loading state until the stored networks arrive
        viewModel.wifiNetworks.value = Resource(Status.LOADING, null, null, null)
        // Each emission from observeAll is mapped through DatabaseQueryFunction, and the result
        // goes to CallbackDispatcher together with the current binding. Observing with
        // viewLifecycleOwner stops delivery when the view is destroyed.
        viewModel.wifiNetworkDao.observeAll()
            .map { DatabaseQueryFunction(0).invoke(it) }
            .observe(viewLifecycleOwner) {
                CallbackDispatcher(0, this, binding5!!).invoke(it)
            }

        // binding is the base class's header binding, separate from binding5. The header keeps its
        // title logo and shows the styled toggle.
        binding!!.featureHeader.titleBar.hideTitleLogo = false
        applyToggleStyle()
        binding!!.featureHeader.toggleLayout.visibility = View.VISIBLE
    }

    /**
     * Computed on every call by ConnectOnUntrustedWifiService from the application, account
     * manager and preferences. It is read here and again before each removal.
     */
    override fun isToggleOn(): Boolean = ConnectOnUntrustedWifiService.checkedPwpStateWithPermissions(
        viewModel.getApplication(),
        viewModel.accountManager,
        viewModel.vyprPreferences
    )

    /**
     * Disabling a parent view does not disable its children in Android, so the tooltip and the add
     * button are switched one by one. The 0.3 alpha dims the whole section.
     */
    private fun setControlsEnabled(enabled: Boolean) = with(binding5!!) {
        val tooltip = cyneRoProtectionTooltip
        val addButton = cyneRoProtectionAdd
        val root = getRoot()
        when {
            enabled -> {
                tooltip.isEnabled = true
                addButton.isEnabled = true
                root.alpha = 1f
                root.isEnabled = true
            }
            else -> {
                tooltip.isEnabled = false
                addButton.isEnabled = false
                root.alpha = 0.3f
                root.isEnabled = false
            }
        }
    }

    override fun onContentReady(root: LinearLayout) {
        // Inflated with attachToRoot false and then added by hand, so the returned view is the
        // layout's own root.
        val onCreationView = layoutInflater.inflate(R.layout.fragment_public_wifi, root, false)
        root.addView(onCreationView)

        // Each required view is looked up in turn; a missing one fails with its resource name
        var missingId = R.id.cyneRoProtectionAdd
        val addButton = ViewBindings.findChildViewById<AppCompatButton>(onCreationView, missingId)
        if (addButton != null) {
            missingId = R.id.cyneRoProtectionTooltip
            val tooltip = ViewBindings.findChildViewById<AppCompatImageView>(onCreationView, missingId)
            if (tooltip != null) {
                missingId = R.id.cyneRoProtectionTrustedList
                val trustedList = ViewBindings.findChildViewById<RecyclerView>(onCreationView, missingId)
                if (trustedList != null) {
                    // The layout's root must be a LinearLayout; any other type throws
                    // ClassCastException here.
                    val rootLayout = onCreationView as LinearLayout
                    missingId = R.id.textViewEmpty
                    val textViewEmpty = ViewBindings.findChildViewById<TextView>(onCreationView, missingId)
                    if (textViewEmpty != null) {
                        binding5 = FragmentPublicWifiBinding(rootLayout, addButton, tooltip, trustedList, textViewEmpty)
                        return
                    }
                }
            }
        }
        // missingId still holds the id of the first lookup that returned null. For example, if the
        // tooltip is absent, the message names cyneRoProtectionTooltip.
        val resourceName = onCreationView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun showNetworkRemoved(entry: WifiNetwork) {
        // When the toggle is off, nothing is deleted and no snackbar is shown.
        if (!isToggleOn()) return
        // The delete runs on the view model's appCoroutineScope, so it is not tied to this
        // fragment. The snackbar appears without waiting for the delete to finish.
        viewModel.appCoroutineScope.launch {
            viewModel.removeNetwork(entry)
        }
        val snackbar = notificationHandler
            .make(
                binding5!!.getRoot(),
                getString(R.string.network_removed, entry.ssid),
                NotificationDuration.LENGTH_LONG
            )
        snackbar.setAction(getString(R.string.undo)) { AddTrustedWifiNetworkAction(this, entry).invoke() }
        snackbar.show()
    }

    override fun onToggleChanged(enabled: Boolean) {
        setControlsEnabled(enabled)
        // If the user is turning ON the switch
        // and the Android version is Q+
        // check permissions first and navigate to permissions dialog if needed
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context?.let { ctx ->
                activity?.let { act ->
                    // if all needed permissions are granted, then set toggle with viewModel
                    if (BrowserLauncher.hasLocationPermission(ctx)) {
                        // runBlocking holds the calling thread until the preference writes and the
                        // periodic-work update in setToggle are done.
                        runBlocking { viewModel.setToggle(true) }
                    } else {
                        // Without permission the switch, its text and the controls go back to off,
                        // and nothing is saved.
                        setToggleChecked(false)
                        updateToggleText(false)
                        setControlsEnabled(false)

                        // Only navigate to permissions when the user actively pressed the toggle
                        if (binding!!.featureHeader.switchToggle.isPressed) {
                            // Android S and later and earlier versions go to different permission
                            // destinations.
                            val action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                ActionToLocationPermissionAlongS()
                            } else {
                                ActionToLocationPermissionPriorS()
                            }
                            FragmentExtensionsKt.navigate(this@CyneRoFragment, action, null, 2)
                        }
                    }
                }
            }
        } else {
            // Turning off, or any change below Android Q, is saved directly without a permission
            // check.
            runBlocking { viewModel.setToggle(enabled) }
        }
    }
}
