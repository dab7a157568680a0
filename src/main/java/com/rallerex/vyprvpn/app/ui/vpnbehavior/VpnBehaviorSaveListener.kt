/*
 * Turns the screen's radio choice into a per-app setting. It hands that setting, the apply-to-all
 * flag and the screen's package to the view model, then navigates up.
 */
package com.rallerex.vyprvpn.app.ui.vpnbehavior

import android.view.View
import androidx.navigation.fragment.findNavController
import com.rallerex.vyprvpn.app.databinding.FragmentVpnBehaviorBinding
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting

/**
 * Saves the chosen behaviour for the app (or for every app with apply-to-all) and goes back.
 */
class VpnBehaviorSaveListener(
    private val binding: FragmentVpnBehaviorBinding,
    private val fragment: VpnBehaviorFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Use wins over Bypass if both read as checked. With neither checked, the setting falls
        // back to AUTO_CONNECT.
        val setting = when {
            binding.cpaConfigureUse.isChecked -> PerAppSetting.VPN_PREFERRED
            binding.cpaConfigureBypass.isChecked -> PerAppSetting.BYPASS_VPN
            else -> PerAppSetting.AUTO_CONNECT
        }
        fragment.viewModel.setVpnBehavior(
            binding.cpaConfigureApplyToAllCheckbox.isChecked,
            setting,
            fragment.args.packageName
        )
        // Runs right after setVpnBehavior returns, without waiting for any result.
        fragment.findNavController().navigateUp()
    }
}
