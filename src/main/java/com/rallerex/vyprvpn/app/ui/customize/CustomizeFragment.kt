/*
 * Fills the customize settings screen. It inflates the view binding, attaches a click listener to
 * each settings row, then reads login state and stored preferences through the view model to show
 * on/off values, the protocol name and description, the DNS choice and the connection type. The
 * auto reconnect row goes through navigateToSubpage, which checks login again when tapped and
 * either opens the subpage or goes to the launch screen with a destination value. The binding must
 * be set in onCreateView before onViewCreated reads it, and initUi runs to completion before
 * onViewCreated returns.
 */
package com.rallerex.vyprvpn.app.ui.customize

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import com.rallerex.vyprvpn.app.R
import androidx.navigation.ActionOnlyNavDirections
import app.ext.FragmentExtensionsKt
import com.rallerex.vyprvpn.app.service.ConnectOnUntrustedWifiService
import com.rallerex.vyprvpn.app.ui.MainActivity
import com.rallerex.vyprvpn.app.ui.login.LoginFragment
import com.rallerex.vyprvpn.patterns.RowView
import customize.ActionCustomizeFragmentToLaunchFragment
import customize.CustomizeConnectionClickListener
import customize.CustomizeDnsClickListener
import customize.CustomizeSecurityClickListener
import customize.CustomizeWifiClickListener
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentCustomizeBinding
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@AndroidEntryPoint
@SuppressWarnings("LongMethod", "ComplexMethod")
class CustomizeFragment : Hilt_CustomizeFragment<FragmentCustomizeBinding>() {

    /**
     * viewModels() scopes this to the fragment, so it is created on first access and kept across
     * configuration changes.
     */
    val viewModel: CustomizeViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflatedBinding = FragmentCustomizeBinding.inflate(inflater, container, false)
        // Stored so onViewCreated can read it, where it is asserted non-null with !!.
        binding = inflatedBinding
        return inflatedBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = binding!!
        // One listener class serves two rows, told apart by the second argument: 0 here for
        // customizeCyneRo and 1 below for customizeCPA. The security and DNS listeners follow the
        // same 0/1 pairing.
        binding.customizeCyneRo.setOnClickListener(CustomizeWifiClickListener(this, 0))
        binding.customizeBlockMalSites.setOnClickListener(CustomizeSecurityClickListener(this, 0))
        binding.customizeDNSView.setOnClickListener(CustomizeDnsClickListener(this, 0))
        // Auto reconnect uses an inline lambda rather than a listener class. When logged out,
        // AUTOMATIC_RECONNECT is what gets passed to the launch screen.
        binding.customizeAutoReconnect.setOnClickListener {
            navigateToSubpage(
                ActionOnlyNavDirections(R.id.action_customizeFragment_to_autoReconnectFragment),
                LoginFragment.DestinationAfterLogin.AUTOMATIC_RECONNECT
            )
        }
        binding.customizeConnectSystemStart.setOnClickListener(CustomizeConnectionClickListener(this, 1))
        binding.customizeCPA.setOnClickListener(CustomizeWifiClickListener(this, 1))
        binding.customizeKillSwitch.setOnClickListener(CustomizeSecurityClickListener(this, 1))
        binding.customizeProtocolView.setOnClickListener(CustomizeDnsClickListener(this, 1))

        // runBlocking holds the calling thread until initUi finishes, so every row has its value
        // set before the view is first drawn.
        runBlocking { initUi(binding) }
    }

    @SuppressWarnings("LongMethod", "ComplexMethod")
    private suspend fun initUi(binding: FragmentCustomizeBinding) {
        // initialize RowView values
        viewModel.accountManager.isLoggedIn().apply pwpAvailable@{
            // Inside this block, this is the login flag, and the pwpAvailable label lets the
            // nested preferences block refer to it. The customizeCyneRo row reads on only when the
            // service check returns true and the user is logged in.
            updateToggleRow(
                    ConnectOnUntrustedWifiService.checkedPwpStateWithPermissions(
                            viewModel.getApplication(),
                            viewModel.accountManager,
                            viewModel.preferences
                    ) && this,
                    binding.customizeCyneRo
            )
            // Inside this block, this becomes the preferences object, so the unqualified calls
            // below read stored settings.
            viewModel.preferences.apply {
                // Block malicious sites, and kill switch below, show on only when the setting is
                // enabled and the user is logged in. A stored true while logged out still shows
                // off.
                updateToggleRow(
                        isBlockMaliciousSitesEnabled() && this@pwpAvailable,
                        binding.customizeBlockMalSites
                )
                updateToggleRow(isAutoReconnectOn(), binding.customizeAutoReconnect)
                updateToggleRow(isConnectOnAndroidStart(), binding.customizeConnectSystemStart)
                updateToggleRow(isCpaTurnedOn(), binding.customizeCPA)
                updateToggleRow(
                        isKillSwitchEnabled() && this@pwpAvailable,
                        binding.customizeKillSwitch
                )
                // 1 is Chameleon, 5 is WireGuard, anything else is OpenVPN
                when(getCurrentProtocol()){
                    1 -> {
                        binding.customizeProtocol.setText(R.string.chameleon_title_short)
                    }
                    5 -> {
                        binding.customizeProtocol.setText(R.string.wireguard_title_short)
                    }
                    else -> {
                        binding.customizeProtocol.setText(R.string.openvpn_256_title_short)
                    }
                }

                // The protocol value is read a second time for the description. For example, 5
                // sets both the WireGuard title and description, while 0 or 2 fall to the OpenVPN
                // 256 texts.
                when(getCurrentProtocol()){
                    1 -> {
                        binding.customizeProtocolDescription.setText(R.string.chameleon_description)
                    }
                    5 -> {
                        binding.customizeProtocolDescription.setText(R.string.wireguard_description)
                    }
                    else -> {
                        binding.customizeProtocolDescription.setText(R.string.openvpn_256_description)

                    }
                }

                // Any false result from the view model shows the third-party DNS label.
                if (viewModel.isDnsVyprDns())
                    binding.customizeDNS.setText(R.string.vyprdns)
                else binding.customizeDNS.setText(R.string.third_party_dns)
                // The as? cast yields null when the host is not MainActivity or is absent, and the
                // title bar is then left unset.
                val activity = this@CustomizeFragment.activity as? MainActivity
                activity?.setupTitleBar(binding.titleBar)
            }
        }

        // the mal site blocking row is only shown below Android O
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            binding.customizeBlockMalSites.visibility = View.VISIBLE
            binding.customizeBlockMalSitesDivider.visibility = View.VISIBLE
        } else {
            binding.customizeBlockMalSites.visibility = View.GONE
            binding.customizeBlockMalSitesDivider.visibility = View.GONE
        }

        binding.customizeConnectionType.setOnClickListener {
            // Opens connection type directly, without the login check that navigateToSubpage
            // performs.
            FragmentExtensionsKt.navigateWithOptions(this, ActionOnlyNavDirections(R.id.action_customizeFragment_to_connectionTypeFragment), null)
        }
        showConnectionTypeFeatureStatus(binding.customizeConnectionType)
    }

    fun navigateToSubpage(direction: NavDirections, postLoginFragment: LoginFragment.DestinationAfterLogin) {
        // Launched in the view lifecycle scope, so the login check and navigation are cancelled if
        // the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            if (viewModel.accountManager.isLoggedIn()) {
                FragmentExtensionsKt.navigateWithOptions(this@CustomizeFragment, direction, null)
            } else {
                // The requested destination's value is passed as the argument to the launch screen
                // action.
                FragmentExtensionsKt.navigateWithOptions(this@CustomizeFragment, ActionCustomizeFragmentToLaunchFragment(postLoginFragment.value), null)
            }
        }
    }

    /**
     * Shows quick connect when that preference is set, otherwise advanced, and uses the connection
     * type status color in both cases.
     */
    suspend fun showConnectionTypeFeatureStatus(row: RowView) {
        val context = row.context
        row.setValue(
                if (viewModel.preferences.isQuickConnect()) R.string.quick_connect else R.string.advanced)
        row.valueColor = context.getColor(R.color.connection_type_status)
    }

    fun updateToggleRow(enabled: Boolean, row: RowView) {
        val context = row.context
        // With no attached activity the row falls to off even when enabled is true. For example,
        // updateToggleRow(true, row) on a detached fragment shows off in the off color.
        if (enabled && activity != null) {
            row.setValue(R.string.on)
            row.valueColor = context.getColor(R.color.text_color_toggle_on)
        } else {
            row.setValue(R.string.off)
            row.valueColor = context.getColor(R.color.text_color_toggle_off)
        }
    }
}
