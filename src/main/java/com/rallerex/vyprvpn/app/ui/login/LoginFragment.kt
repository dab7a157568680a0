package com.rallerex.vyprvpn.app.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.callbacks.TaggedObserver
import app.util2.AppDialogs
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.app.ui.BaseFragment
import com.rallerex.vyprvpn.repository.apimodel.Settings
import dagger.hilt.android.AndroidEntryPoint
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import databinding.FragmentLoginBinding
import inputbinding.VpnTestingInputBinding
import kotlinx.coroutines.launch

/**
 * Sign-in screen: e-mail and password, or Google. The sign-in result arrives through
 * [LoginViewModel.settings] and is shown by [LoginResourceObserver].
 */
@AndroidEntryPoint
class LoginFragment : Hilt_LoginFragment<FragmentLoginBinding>() {

    val viewModel by viewModels<LoginViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentLoginBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        b.loginButtonSignIn.setOnClickListener(SignInClickListener(this))
        b.loginButtonGoogle.setOnClickListener(GoogleSignInClickListener(this))
        b.titleBar.setOnClickListener(LoginClickListener(this, 1))
        viewModel.settings.observe(viewLifecycleOwner, LoginResourceObserver(this))
        viewModel.unitEvent.observe(viewLifecycleOwner, Observer { showErrorMessage(R.string.error_login_unknown) })
        viewModel.vpnTestingMode.observe(viewLifecycleOwner, TaggedObserver(this, 3))
    }

    fun getUsername(): String = (binding!!.usernameInput.text?.toString()?.trim() ?: "").lowercase()

    fun onSignInError() {
        AppDialogs.dismiss()
    }

    /** Continues after a successful sign-in, on the view's lifecycle scope. */
    fun onSignedIn(resource: Resource<Settings>) {
        viewLifecycleOwner.lifecycleScope.launch { applyLoginSettings(resource) }
    }

    /** Turns VPN testing mode on (the hidden click on the title bar). */
    fun enableVpnTestingMode() {
        viewLifecycleOwner.lifecycleScope.launch { viewModel.enableVpnTestingMode() }
    }

    /** Fills the VPN testing dialog with the stored hostnames and flag. */
    fun fillVpnTestInputs(inputs: VpnTestingInputBinding) {
        viewLifecycleOwner.lifecycleScope.launch {
            val preferences = viewModel.vyprPreferences
            inputs.apiHostTextInput.setText(preferences.getDataStoreValue(PreferenceKey.VpnTestApiHostname))
            inputs.validationApiHostTextInput.setText(preferences.getDataStoreValue(PreferenceKey.VpnTestValidationApiHostname))
            inputs.allowConnectCheckBox.isChecked = preferences.isAllowConnectionToCriticalLocations()
        }
    }

    fun showErrorDialog(messageRes: Int) {
        ModalHelper.showMessageModal(requireContext(), null, messageRes)
    }

    fun showErrorMessage(messageRes: Int) {
        BaseFragment.showMessage(this, messageRes, 0)
    }

    /** Leaves sign-in for the main screen once the account is set up. */
    suspend fun openAppropriateScreen() {
        AppDialogs.dismiss()
        viewModel.startServices()
        findNavController().navigate(R.id.action_global_mainFragment)
    }

    /**
     * The page a sign-in started from a customize row returns to; [value] travels as the
     * destination_after_login argument (4 when sign-in was not started from a row).
     */
    enum class DestinationAfterLogin(val value: Int) {
        KILL_SWITCH(0),
        PUBLIC_WIFI_PROTECTION(1),
        BLOCK_MALICIOUS_SITES(2),
        DNS(3),
        MAIN(4),
        CONNECTION_PER_APP(5),
        CONNECTION_TYPE(6),
        CONNECT_WHEN_ANDROID_STARTS(7),
        AUTOMATIC_RECONNECT(8),
        PROTOCOLS(9)
    }
}
