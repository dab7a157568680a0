package com.rallerex.vyprvpn.app.ui.vpnbehavior

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.rallerex.vyprvpn.app.callbacks.CheckChangeCallback
import com.rallerex.vyprvpn.app.databinding.FragmentVpnBehaviorBinding
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class VpnBehaviorFragment : BaseNavFragment<FragmentVpnBehaviorBinding>() {
    val viewModel: VpnBehaviorViewModel by viewModels()
    lateinit var args: VpnBehaviorFragmentArgs
    var perAppSetting: PerAppSetting? = null
    val checkChangeListener = CheckChangeCallback { updateApplyButton() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: FragmentVpnBehaviorBinding = FragmentVpnBehaviorBinding.inflate(inflater, container, false)
        setBinding(binding)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        args = VpnBehaviorFragmentArgs.fromBundle(requireArguments())
        binding.title.text = args.appName
        binding.titleBar.setIconClickListener { findNavController().navigateUp() }
        // Starts disabled; the check listeners and the observer re-evaluate it.
        binding.applyChangesButton.isEnabled = false
        binding.cpaConfigureUse.setCheckChangeListener(checkChangeListener)
        binding.cpaConfigureBypass.setCheckChangeListener(checkChangeListener)
        binding.cpaConfigureAuto.setCheckChangeListener(checkChangeListener)
        binding.cpaConfigureApplyToAllCheckbox.setOnCheckedChangeListener { _, _ -> updateApplyButton() }

        viewModel.perAppDao.dao().getPerApp(args.packageName).observe(viewLifecycleOwner) {
            it?.let { perAppObject ->
                perAppSetting = perAppObject.setting
                when (perAppObject.setting) {
                    PerAppSetting.AUTO_CONNECT -> {
                        binding.cpaConfigureAuto.isChecked2 = true
                    }
                    PerAppSetting.VPN_PREFERRED -> {
                        binding.cpaConfigureUse.isChecked2 = true
                    }
                    else -> {
                        binding.cpaConfigureBypass.isChecked2 = true
                    }
                }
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
        // Use wins over bypass if both read checked; with neither checked the result is
        // AUTO_CONNECT, whose option is hidden.
        val nextSetting = when {
            binding.cpaConfigureUse.isChecked2 -> PerAppSetting.VPN_PREFERRED
            binding.cpaConfigureBypass.isChecked2 -> PerAppSetting.BYPASS_VPN
            else -> PerAppSetting.AUTO_CONNECT
        }
        // Enabled when the selection differs from the stored setting, or when apply-to-all is
        // checked, so the current setting can still be pushed to every app.
        binding.applyChangesButton.isEnabled = nextSetting != perAppSetting ||
                binding.cpaConfigureApplyToAllCheckbox.isChecked
    }
}
