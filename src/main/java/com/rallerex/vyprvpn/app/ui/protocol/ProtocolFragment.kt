package com.rallerex.vyprvpn.app.ui.protocol

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import clicks.ConfigureClickListener
import clicks.PortConfigureClickListener
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.patterns.ProtocolRadioButton
import io.sentry.android.replay.capture.e_2
import qd.e0_2
import qd.f_2
import views.HeaderBinding

class ProtocolFragment : Hilt_ProtocolFragment() {

  val viewModel by viewModels<ProtocolViewModel>()

  override val titleRes = R.string.protocol
  override val descriptionRes = R.string.protocol_description
  override val hasToggle = false

  var binding: e_2? = null

  override fun onContentReady(root: LinearLayout) {
    val view = layoutInflater.inflate(R.layout.fragment_protocol, root, false)
    root.addView(view)
    // Look up each protocol button; fail with the missing view's name if one is absent.
    var id = R.id.chameleon
    val chameleon = e0_2.i(view, id) as ProtocolRadioButton?
    if (chameleon != null) {
      // id is reassigned before each lookup, so the thrown message names the first button that is
      // missing.
      id = R.id.oVpn256
      val oVpn256 = e0_2.i(view, id) as ProtocolRadioButton?
      if (oVpn256 != null) {
        id = R.id.wireguard
        val wireguard = e0_2.i(view, id) as ProtocolRadioButton?
        if (wireguard != null) {
          view as LinearLayout
          binding = e_2(chameleon, oVpn256, wireguard)
          return
        }
      }
    }
    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Runs before the check listeners below are attached, so restoring the stored selection does
    // not trigger them.
    bindCurrentProtocol()

    // Each button's listener gets the full list of protocol buttons.
    val buttons = listOf(binding!!.c, binding!!.a, binding!!.b)
    buttons.forEach { radioGroup ->
      radioGroup.checkChangeListener =
        ProtocolCheckedListener(
          buttons,
          this,
          radioGroup
        )
    }

    f_2.d {
      // Init config data for the given protocol radio button groups.
      binding!!.a.apply {
        label1 = null
        label2 = null
        configureText = getString(R.string.configure)
        onConfigureClickListener = ConfigureClickListener(this@ProtocolFragment, 0)
        refresh()
      }
      // 2 is the same protocol value that bindCurrentProtocol maps to button b.
      val isAutomatic = viewModel.isProtocolAutomatic(2)
      val protocolModeRes = if (isAutomatic) R.string.automatic else R.string.manual
      binding!!.b.apply {
        label1 = getString(R.string.port)
        label2 = getString(protocolModeRes)
        configureText = getString(R.string.configure)
        onConfigureClickListener = PortConfigureClickListener(this@ProtocolFragment, 0)
        refresh()
      }
    }

    binding!!.a.visibility = if (viewModel.accountManager.canUseAllProtocols) View.VISIBLE else View.GONE
    // Only show WireGuard protocol option if user account has the feature.
    val showWireguard = viewModel.accountManager.settingsRepository.settings?.vpn?.protocols?.contains("WireGuard") ?: false
    binding!!.c.visibility = if (showWireguard) View.VISIBLE else View.GONE

    (binding2!!.g as HeaderBinding).binding.setHideTitleLogo(false)

    viewModel.modalEvents.f(
      viewLifecycleOwner,
      ProtocolModalObserver(this)
    )
  }

  override fun onViewStateRestored(savedInstanceState: Bundle?) {
    super.onViewStateRestored(savedInstanceState)
    // Android restores saved view state after onViewCreated, so the stored preference is reapplied
    // over it.
    bindCurrentProtocol()
  }

  fun bindCurrentProtocol() {
    f_2.d {
      // Values other than 1, 2 and 5 leave every button unchecked.
      when (viewModel.preferences.getSelectedProtocol()) {
        1 -> binding!!.a.isChecked = true
        2 -> binding!!.b.isChecked = true
        5 -> binding!!.c.isChecked = true
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()

    // Every binding!! use after this throws until onContentReady runs again.
    binding = null
  }
}
