/*
 * Reads and changes two settings held by ConnectionTypeViewModel: the connection type, Advanced or
 * Quick Connect, and the Quick Connect default region. onContentReady inflates the second binding,
 * onViewCreated wires the mode buttons and the region row, and updateViews redraws everything from
 * the view model. Each change goes through runIfNotConnectedOrWithReconnect. That function applies
 * the change at once when no VPN connection is up, or asks first and then calls MainActivity to
 * connect again when one is. The chosen region comes back from the region list through the back
 * stack entry's saved state handle.
 */
package com.rallerex.vyprvpn.app.ui.connectiontype

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.databinding.FragmentConnectionTypeBinding
import com.rallerex.vyprvpn.app.ui.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import dialog.ModalDialogBuilder
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ConnectionTypeFragment : Hilt_ConnectionTypeFragment() {
    /**
     * Null before onContentReady and after onDestroyView, so each !! below holds only while the
     * view exists.
     */
    var binding2: FragmentConnectionTypeBinding? = null
    override fun getTitleRes(): Int = R.string.connection_type
    override fun getDescriptionRes(): Int = R.string.choose_your_mode
    val viewModel: ConnectionTypeViewModel by viewModels()

    override fun onContentReady(layout: LinearLayout) {
        // Passing true attaches the inflated views to the layout given by the base class.
        binding2 = FragmentConnectionTypeBinding.inflate(layoutInflater, layout, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the fragment from holding destroyed views while it stays on
        // the back stack.
        binding2 = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateViews()
        // Both buttons share one handler, so checking one unchecks the other.
        val buttons = listOf(binding2!!.advanced, binding2!!.quickConnect)
        buttons.forEach { button ->
            button.setOnClick { selectedButton ->
                runIfNotConnectedOrWithReconnect {
                    // The check happens inside the block, so declining the reconnect dialog leaves
                    // the buttons as they were.
                    buttons.forEach { it.setChecked(it == selectedButton) }

                    // The type is read back from the buttons: tapping Quick Connect leaves
                    // advanced unchecked, giving 2.
                    val newConnectionType = if (binding2!!.advanced.checked) 1 else 2

                    viewModel.changeConnectionType(newConnectionType)

                    viewModel.globalStateManager.retryCountState.postValue(newConnectionType)

                    updateViews()
                }
            }
        }
        binding!!.featureHeader.titleBar.hideTitleLogo = false
        binding!!.featureHeader.textViewFeatureTitle.visibility = View.GONE
        binding!!.featureHeader.textViewDescription.setTypeface(binding!!.featureHeader.textViewDescription.typeface, Typeface.BOLD)
        binding2!!.chooseRegion.setOnClickListener {
            onClickChooseRegion()
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Applies the stored settings again after any restored view state, so the view model
        // decides what is shown.
        updateViews()
    }

    fun updateViews() {
        // 1 = Advanced, 2 = Quick Connect
        val connectionType = viewModel.getConnectionType()

        // A value other than 1 or 2 leaves both buttons unchecked and the region row's enabled
        // state unchanged.
        binding2!!.advanced.setChecked(connectionType == 1)
        binding2!!.quickConnect.setChecked(connectionType == 2)

        // the region picker is only usable in Quick Connect mode
        if (connectionType == 1) {
            binding2!!.chooseRegion.isEnabled = false
            binding2!!.chooseRegion.alpha = 0.3f
        } else if (connectionType == 2) {
            binding2!!.chooseRegion.isEnabled = true
            binding2!!.chooseRegion.alpha = 1.0f
        }

        val region = viewModel.getQuickConnectRegion()
        val anyRegion = viewModel.isQuickConnectAnyRegion()

        // The any-region flag wins over a stored name; with no flag and an empty name, the prompt
        // text is shown.
        if (anyRegion) {
            binding2!!.defaultRegion.text = getString(R.string.any)
        } else if (region == "") {
            binding2!!.defaultRegion.text = getString(R.string.choose_your_default_region)
        } else {
            binding2!!.defaultRegion.text = region
        }
    }

    fun runIfNotConnectedOrWithReconnect(block: suspend () -> Unit) {
        // Only these two states need a reconnect; in any other state the block runs straight away.
        if (viewModel.globalStateManager.connectionState.value.state in arrayOf(ConnectionState.CONNECTED, ConnectionState.TRIGGER_CONNECTED)) {
            val dialog = ModalDialogBuilder(requireContext())
            dialog.setPositiveButton(R.string.protocol_reconnect_positive_button)
            dialog.setNegativeButton(R.string.protocol_reconnect_negative_button)
            dialog.setTitle(R.string.protocol_reconnect_title)
            dialog.setMessage(R.string.dialog_change_requires_connection_update_description)

            // The block and the reconnect run only on the positive button; the negative button
            // changes nothing.
            dialog.positiveAction = { _, _ ->
                run {
                        // The view lifecycle scope cancels this work if the view is destroyed
                        // first.
                        viewLifecycleOwner.lifecycleScope.launch {
                            block()
                            (activity as? MainActivity)?.connectVpnEvenIfConnected()
                        }
                    }
            }

            dialog.show()
        } else {
            viewLifecycleOwner.lifecycleScope.launch {
                block()
            }
        }
    }

    // Opens the region list; the chosen region comes back through the saved state handle
    private fun onClickChooseRegion() {
        val navController = findNavController()
        val savedStateHandle = navController.currentBackStackEntry?.savedStateHandle
        // Removing earlier observers stops repeated taps from stacking handlers that would each
        // apply the same result.
        savedStateHandle?.getLiveData<String>(SELECTED_REGION_KEY)?.removeObservers(this)
        savedStateHandle?.getLiveData<String>(SELECTED_REGION_KEY)?.observe(this) { regionName ->
            savedStateHandle.remove<String>(SELECTED_REGION_KEY)
            // The list reports the any choice by its display text, and that choice is saved as a
            // flag rather than as a region name.
            if (regionName == getString(R.string.any)) {
                runIfNotConnectedOrWithReconnect {
                    binding2!!.defaultRegion.text = regionName
                    viewModel.saveQuickConnectRegionAsAny()
                }
            } else {
                runIfNotConnectedOrWithReconnect {
                    binding2!!.defaultRegion.text = regionName
                    viewModel.saveQuickConnectRegion(regionName)
                }
            }
        }
        // The observer is registered before the region list opens so its result is caught.
        AnyRegionClickListener(this).onClick(binding2!!.chooseRegion)
    }

    private companion object {
        const val SELECTED_REGION_KEY = "selected_region"
    }
}
