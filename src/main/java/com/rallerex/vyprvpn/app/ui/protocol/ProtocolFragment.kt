/*
 * Shows one radio-style button per VPN protocol and keeps their checked state in line with the
 * stored current protocol. onContentReady inflates the layout and builds binding2, which
 * onViewCreated then needs to attach listeners, fill in labels and configure actions, and hide
 * options the account lacks. bindCurrentProtocol reads the stored protocol code and checks the
 * matching button, on view creation, after state restore and through callback objects. binding2 is
 * only valid from onContentReady until onDestroyView.
 */
package com.rallerex.vyprvpn.app.ui.protocol

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import app.ui.clicks.ClickActionListener
import app.ui.clicks.NavigationClickListener
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.databinding.FragmentProtocolBinding
import com.rallerex.vyprvpn.patterns.ProtocolRadioButton
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.runBlocking

@AndroidEntryPoint
class ProtocolFragment : Hilt_ProtocolFragment() {

  val viewModel by viewModels<ProtocolViewModel>()

  override fun getTitleRes() = R.string.protocol
  override fun getDescriptionRes() = R.string.protocol_description
  override fun hasToggle() = false

  /**
   * Set by onContentReady and cleared by onDestroyView.
   */
  var binding2: FragmentProtocolBinding? = null

  override fun onContentReady(root: LinearLayout) {
    val view = layoutInflater.inflate(R.layout.fragment_protocol, root, false)
    root.addView(view)
    // Look up each protocol button; fail with the missing view's name if one is absent.
    var id = R.id.chameleon
    val chameleon = ViewBindings.findChildViewById<ProtocolRadioButton>(view, id)
    if (chameleon != null) {
      id = R.id.oVpn256
      val oVpn256 = ViewBindings.findChildViewById<ProtocolRadioButton>(view, id)
      if (oVpn256 != null) {
        id = R.id.wireguard
        val wireguard = ViewBindings.findChildViewById<ProtocolRadioButton>(view, id)
        if (wireguard != null) {
          // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
          binding2 = FragmentProtocolBinding(view as LinearLayout, chameleon, oVpn256, wireguard)
          return
        }
      }
    }
    // id still holds the last lookup tried, so the message names the first missing button; if
    // chameleon exists but oVpn256 does not, it names oVpn256.
    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Runs before the listeners below are attached, so this first check happens while no
    // checkChangeListener is set.
    bindCurrentProtocol()

    // Each button's listener gets the full list of protocol buttons.
    val buttons = listOf(binding2!!.wireguard, binding2!!.chameleon, binding2!!.oVpn256)
    buttons.forEach { radioGroup ->
      radioGroup.checkChangeListener =
        ProtocolCheckedListener(
          buttons,
          this,
          radioGroup
        )
    }

    runBlocking {
      // Init config data for the given protocol radio button groups.
      binding2!!.chameleon.apply {
        label1 = null
        label2 = null
        configureText = getString(R.string.configure)
        onConfigureClickListener = NavigationClickListener(this@ProtocolFragment, 0)
        refresh()
      }
      // 2 is the same code that bindCurrentProtocol maps to oVpn256.
      val isAutomatic = viewModel.isProtocolAutomatic(2)
      val protocolModeRes = if (isAutomatic) R.string.automatic else R.string.manual
      binding2!!.oVpn256.apply {
        label1 = getString(R.string.port)
        label2 = getString(protocolModeRes)
        configureText = getString(R.string.configure)
        onConfigureClickListener = ClickActionListener(this@ProtocolFragment, 0)
        refresh()
      }
    }

    binding2!!.chameleon.visibility = if (viewModel.accountManager.hasChameleonProtocol()) View.VISIBLE else View.GONE
    // Only show WireGuard protocol option if user account has the feature.
    val showWireguard = viewModel.accountManager.settingsRepository.settings?.vpn?.protocols?.contains("WireGuard") ?: false
    binding2!!.wireguard.visibility = if (showWireguard) View.VISIBLE else View.GONE

    binding!!.featureHeader.titleBar.hideTitleLogo = false

    // Tied to the view lifecycle, so events stop reaching the observer once the view is destroyed.
    viewModel.modalEvents.observe(
      viewLifecycleOwner,
      ProtocolModalObserver(this)
    )
  }

  /**
   * This runs after saved view state is restored, so the stored protocol replaces any restored
   * checked state.
   */
  override fun onViewStateRestored(savedInstanceState: Bundle?) {
    super.onViewStateRestored(savedInstanceState)
    bindCurrentProtocol()
  }

  /**
   * Codes other than 1, 2 and 5 leave every button unchanged.
   */
  fun bindCurrentProtocol() {
    runBlocking {
      when (viewModel.preferences.getCurrentProtocol()) {
        1 -> binding2!!.chameleon.setChecked(true)
        2 -> binding2!!.oVpn256.setChecked(true)
        5 -> binding2!!.wireguard.setChecked(true)
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()

    // Every binding2!! use after this throws until onContentReady runs again.
    binding2 = null
  }
}
