/*
 * Shows a screen where the user picks how the VPN treats one app, given by navigation arguments.
 * It observes that app's stored record, checks the matching option and keeps that value in
 * perAppSetting. The options share one listener so only one stays checked. The apply button is
 * enabled only when the choice differs from the stored value or apply-to-all is ticked, and clicks
 * go to VpnBehaviorSaveListener with this fragment.
 */
package com.rallerex.vyprvpn.app.ui.vpnbehavior

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import android.widget.CompoundButton
import com.rallerex.vyprvpn.app.databinding.FragmentVpnBehaviorBinding
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class VpnBehaviorFragment : Hilt_VpnBehaviorFragment<FragmentVpnBehaviorBinding>() {
    val viewModel: VpnBehaviorViewModel by viewModels()
    lateinit var args: VpnBehaviorFragmentArgs
    /**
     * Null until the observer delivers a record; while null, any checked option counts as a
     * change.
     */
    var perAppSetting: PerAppSetting? = null
    /**
     * Each option is compared with the changed button's parent, so the option wrapping that button
     * is skipped and the others are unchecked.
     */
    val checkChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        // Only one behaviour can be checked at a time
        if (isChecked) listOf(binding.cpaConfigureUse, binding.cpaConfigureBypass, binding.cpaConfigureAuto)
            .filter { buttonView.parent != it }.forEach { it.setChecked(false) }
        updateApplyButton()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: FragmentVpnBehaviorBinding = FragmentVpnBehaviorBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the observer reads args.packageName below.
        args = VpnBehaviorFragmentArgs.fromBundle(requireArguments())
        binding.title.text = args.appName
        binding.titleBar.setIconClickListener { findNavController().navigateUp() }
        // Stays disabled until updateApplyButton finds a difference or apply-to-all.
        binding.applyChangesButton.isEnabled = false
        binding.cpaConfigureUse.setCheckChangeListener(checkChangeListener)
        binding.cpaConfigureBypass.setCheckChangeListener(checkChangeListener)
        binding.cpaConfigureAuto.setCheckChangeListener(checkChangeListener)
        binding.cpaConfigureApplyToAllCheckbox.setOnCheckedChangeListener { _, _ -> updateApplyButton() }

        // A null record leaves the options and perAppSetting untouched.
        viewModel.perAppDao.perAppDao.observeByPackage(args.packageName).observe(viewLifecycleOwner) {
            it?.let { perAppObject ->
                perAppSetting = perAppObject.vpnSetting
                // Any value other than AUTO_CONNECT or VPN_PREFERRED is shown as bypass.
                when (perAppObject.vpnSetting) {
                    PerAppSetting.AUTO_CONNECT -> {
                        binding.cpaConfigureAuto.setChecked(true)
                    }
                    PerAppSetting.VPN_PREFERRED -> {
                        binding.cpaConfigureUse.setChecked(true)
                    }
                    else -> {
                        binding.cpaConfigureBypass.setChecked(true)
                    }
                }
                // Runs after perAppSetting is set, so the option just checked matches it and the
                // button turns off unless apply-to-all is ticked.
                updateApplyButton()
            }
        }
        binding.applyChangesButton.setOnClickListener(
            VpnBehaviorSaveListener(
                binding,
                this
            )
        )
        // The auto-connect option is hidden
        binding.cpaConfigureAuto.visibility = View.GONE
    }

    fun updateApplyButton() {
        // Example: with "use" checked and VPN_PREFERRED stored, the button is disabled; ticking
        // apply-to-all enables it. If neither "use" nor "bypass" is checked, AUTO_CONNECT is
        // assumed.
        val nextSetting = when {
            binding.cpaConfigureUse.isChecked -> PerAppSetting.VPN_PREFERRED
            binding.cpaConfigureBypass.isChecked -> PerAppSetting.BYPASS_VPN
            else -> PerAppSetting.AUTO_CONNECT
        }
        binding.applyChangesButton.isEnabled = nextSetting != perAppSetting ||
                binding.cpaConfigureApplyToAllCheckbox.isChecked
    }
}
