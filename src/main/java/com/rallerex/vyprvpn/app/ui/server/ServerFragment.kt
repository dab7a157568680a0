/*
 * Shows the server list in a RecyclerView fed by the view model's listItems, and reacts to taps
 * that ServerListAdapter forwards through the Listener methods. A server tap goes through
 * onServerClicked, which may first show a degraded or critical warning dialog. It then goes to
 * selectServer, which checks the current protocol against the server's capability flags before
 * storing the host and calling navigateToMainFragment. The sort dialog keeps its three radio
 * buttons in fields that the positive button and sortChangeListener read later, so those fields
 * refer to the most recently opened dialog. A loading dialog follows speedPingActive.
 */
package com.rallerex.vyprvpn.app.ui.server

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navOptions
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.alert.ServerStatus
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.app.ui.MainActivity
import com.rallerex.vyprvpn.app.ui.main.RegionItem
import com.rallerex.vyprvpn.patterns.MultiLineRadioButton
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import app.ui.server.ServerItem
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import app.perapp.ui.ServerListAdapter
import kotlinx.coroutines.launch
import ui.callbacks.TextChangeWatcher
import app.util2.AppDialogs
import y6.DialogCriticalStatusBinding
import y6.FragmentServerBinding
import app.ext.FragmentExtensionsKt
import app.ui.server.ServerToLaunchAction
import app.ui.server.ServerToMainAction
import app.callbacks.TaggedObserver
import dialog.ModalDialogBuilder
import android.widget.CompoundButton

@AndroidEntryPoint
class ServerFragment : Hilt_ServerFragment<FragmentServerBinding>(), ServerListAdapter.Listener {

    val viewModel: ServerViewModel by viewModels()

    /**
     * Set by onSortClicked from the dialog it shows, and read at click time by the positive button
     * and by sortChangeListener; null until the first sort dialog opens.
     */
    var regionRadioButton: MultiLineRadioButton? = null
    var countryRadioButton: MultiLineRadioButton? = null
    var speedRadioButton: MultiLineRadioButton? = null

    lateinit var viewManager: LinearLayoutManager

    @Inject
    lateinit var adapter: ServerListAdapter

    /**
     * The changed button's parent is compared with each stored MultiLineRadioButton, and every one
     * that is not that parent is unchecked. Unchecking calls this listener again with isChecked
     * false, which does nothing, so there is no loop.
     */
    private val sortChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (isChecked) {
            // Only one sort option can be checked at a time
            if (buttonView.parent != regionRadioButton) regionRadioButton?.isChecked = false
            if (buttonView.parent != countryRadioButton) countryRadioButton?.isChecked = false
            if (buttonView.parent != speedRadioButton) speedRadioButton?.isChecked = false
        }
    }

    /**
     * Each text change from the adapter's search field is written to searchQueryLiveData, which
     * the view model uses for filtering.
     */
    private val searchWatcher = TextChangeWatcher { query -> viewModel.searchQueryLiveData.value = query }

    /**
     * The shared dialog from AppDialogs stays up for as long as speedPingActive is true.
     */
    private val loadingObserver = Observer<Boolean> { isLoading ->
        if (isLoading) AppDialogs.show(requireActivity()) else AppDialogs.dismiss()
    }

    private val serversObserver = TaggedObserver(this, 1)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentServerBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onDestroyView() {
        // The loading observer is bound to viewLifecycleOwner and stops with the view. Without
        // this dismiss, a dialog shown during an active ping would stay open.
        if (viewModel.speedPingActive.value == true) AppDialogs.dismiss()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager = LinearLayoutManager(view.context)
        binding!!.recyclerView.setHasFixedSize(true)
        binding!!.recyclerView.layoutManager = viewManager

        // Turning off change animations stops changed rows from cross-fading when the list
        // refreshes, for example after a favourite toggles.
        binding!!.recyclerView.itemAnimator = DefaultItemAnimator().apply { supportsChangeAnimations = false }
        binding!!.recyclerView.adapter = adapter
        // The adapter gets both the fragment and the search watcher, so taps and typing inside the
        // list reach this class.
        adapter.fragment = this
        adapter.searchListener = searchWatcher

        // Observers
        viewModel.listItems.observe(viewLifecycleOwner, serversObserver)
        viewModel.speedPingActive.observe(viewLifecycleOwner, loadingObserver)

        // Setup title bar
        (activity as? MainActivity)?.setupTitleBar(binding!!.titleBar)
    }

    override fun onRegionClicked(item: RegionItem) {
        viewModel.regionLiveData.value = item
    }

    override fun onServerClicked(serverItem: ServerItem) {
        // An item with no host stands for the fastest-server entry and bypasses the status and
        // protocol checks.
        if (serverItem.serverHost == null) {
            onClickFastestServer()
            return
        }
        when (serverItem.serverStatus) {
            // This runs in a coroutine because showCriticalStatusDialog is suspend and reads a
            // preference first.
            ServerStatus.CRITICAL -> viewLifecycleOwner.lifecycleScope.launch {
                showCriticalStatusDialog(serverItem)
            }
            // Unlike the critical dialog, the confirm button here is always usable. Confirming
            // goes to selectServer, which still applies the protocol check; close and license only
            // dismiss.
            ServerStatus.DEGRADED -> {
                val dialogBinding = DialogCriticalStatusBinding.inflate(layoutInflater)
                dialogBinding.title.text = getString(R.string.connection_warning_dialog_degraded_status_title)
                dialogBinding.message.text = getString(R.string.location_degraded_status, serverItem.name)
                val builder = ModalDialogBuilder(requireContext(), R.style.VyprAlertDialog_Light)
                builder.setView(dialogBinding.root)
                val dialog = builder.show()
                dialogBinding.confirmButton.setOnClickListener {
                    dialog.dismiss()
                    selectServer(serverItem)
                }
                dialogBinding.closeButton.setOnClickListener { dialog.dismiss() }
                dialogBinding.licenseButton.setOnClickListener { dialog.dismiss() }
            }
            else -> selectServer(serverItem)
        }
    }

    private fun onClickFastestServer() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The fastest-server flag is stored first, and navigation follows in the same
            // coroutine.
            viewModel.vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.IsFastestServerSelected, true)
            navigateToMainFragment()
        }
    }

    fun selectServer(serverItem: ServerItem) {
        // Null hosts are handled by onServerClicked, so this return only guards direct calls such
        // as the dialog confirm buttons.
        val serverHost = serverItem.serverHost ?: return
        // Check Protocol Conflicts
        viewLifecycleOwner.lifecycleScope.launch {
            // The selected protocol decides which capability flag the server must have.
            // Protocol 1 (Chameleon) accepts any of the three Chameleon flags, and unknown ones are checked
            // against OpenVPN.
            val isConnectionAllowed = when (viewModel.vyprPreferences.getCurrentProtocol()) {
                1 -> serverItem.hasChameleon || serverItem.hasChameleon2 || serverItem.hasChameleon3
                2 -> serverItem.hasOpenVpn
                5 -> serverItem.hasWireGuard
                else -> serverItem.hasOpenVpn
            }

            // Example: protocol 5 with a server lacking WireGuard. A logged-out user still gets
            // the host stored and is sent to the launch screen, while a logged-in user sees the
            // protocol-conflict modal and nothing is stored.
            if (isConnectionAllowed) {
                viewModel.setServer(serverHost)
                navigateToMainFragment()
            } else {
                if (!viewModel.accountManager.isLoggedIn()) {
                    viewModel.setServer(serverHost)
                    navigateToMainFragment()
                } else {
                    ModalHelper.showTextModal(requireContext(), ModalHelper.MODAL.PROTOCOL_CONFLICT_SERVER_NOT_SUPPORTED)
                }
            }
        }
    }

    override fun onSortClicked() {
        val activity = activity ?: return
        val builder = ModalDialogBuilder(activity, R.style.VyprAlertDialog_Light).apply {
            setTitle(R.string.server_sort_modal_title)
            setView(R.layout.dialog_sort_server)
            setPositiveButton(R.string.server_sort_modal_positive) { _, _ ->
                when {
                    // The first checked button decides the mode. If a field is null, the elvis
                    // return leaves the lambda without setting any mode.
                    regionRadioButton?.isChecked ?: return@setPositiveButton -> viewModel.setSortMode(Server.Sort.REGION)
                    countryRadioButton?.isChecked ?: return@setPositiveButton -> viewModel.setSortMode(Server.Sort.COUNTRY)
                    speedRadioButton?.isChecked ?: return@setPositiveButton -> viewModel.setSortMode(Server.Sort.SPEED)
                }
            }
            setNegativeButton(R.string.server_sort_modal_negative, null)
        }

        // The radio buttons are looked up on the shown window, because the dialog layout is only
        // inflated once show() runs.
        val view = builder.show().window?.decorView ?: return

        regionRadioButton = view.findViewById(R.id.radioRegion)
        countryRadioButton = view.findViewById(R.id.radioCountry)
        speedRadioButton = view.findViewById(R.id.radioSpeed)

        regionRadioButton?.setCheckChangeListener(sortChangeListener)
        countryRadioButton?.setCheckChangeListener(sortChangeListener)
        speedRadioButton?.setCheckChangeListener(sortChangeListener)

        // Checking a button here fires sortChangeListener, which was just attached, so the other
        // two are cleared. REGION and COUNTRY check their own buttons, and every other mode checks
        // speed.
        when (viewModel.getSortMode()) {
            Server.Sort.COUNTRY -> countryRadioButton?.isChecked = true
            Server.Sort.REGION -> regionRadioButton?.isChecked = true
            else -> speedRadioButton?.isChecked = true
        }
    }

    override fun onFavoriteClicked(serverItem: ServerItem) {
        // The new favourite state is the inverse of the item's current flag. Items without a host
        // are ignored.
        val hostName = serverItem.serverHost ?: return
        viewModel.setAsFavorite(hostName, !serverItem.favorite)
    }

    private suspend fun showCriticalStatusDialog(serverItem: ServerItem) {
        val binding = DialogCriticalStatusBinding.inflate(layoutInflater)
        binding.title.text = getString(R.string.connection_warning_dialog_critical_status_title)
        binding.message.text = getString(R.string.location_critical_status, serverItem.name)
        // The confirm button appears only when the preference allows connecting to critical
        // locations. Otherwise the user can only close the dialog.
        binding.confirmButton.isVisible = viewModel.vyprPreferences.isAllowConnectionToCriticalLocations()
        val builder = ModalDialogBuilder(requireContext(), R.style.VyprAlertDialog_Light)
        builder.setView(binding.root)
        val dialog = builder.show()
        binding.confirmButton.setOnClickListener {
            dialog.dismiss()
            selectServer(serverItem)
        }
        binding.closeButton.setOnClickListener { dialog.dismiss() }
        binding.licenseButton.setOnClickListener { dialog.dismiss() }
    }

    /**
     * When logged in, popUpTo the main fragment (non-inclusive) plus launchSingleTop returns to
     * the existing main screen instead of stacking a new one. When logged out, the launch action
     * runs with no nav options.
     */
    private fun navigateToMainFragment() = if (viewModel.accountManager.isLoggedIn()) {
        FragmentExtensionsKt.navigateWithOptions(
            this,
            ServerToMainAction(0),
            navOptions {
                popUpTo(R.id.mainFragment) { inclusive = false }
                launchSingleTop = true
            }
        )
    } else {
        FragmentExtensionsKt.navigateWithOptions(this, ServerToLaunchAction(0), null)
    }
}
