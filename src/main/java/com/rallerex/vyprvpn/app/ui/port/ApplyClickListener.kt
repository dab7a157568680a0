/*
 * Validates the port typed into a PortFragment and saves it when the apply button is clicked. It
 * reads the fragment's args, binding and view model, and checks the number against a range. That
 * range is the default one when the user is not logged in, otherwise the per-type range from the
 * settings repository. A valid port is saved by blocking on the view model, then the keyboard is
 * hidden and a notice appears when the VPN is not disconnected.
 */
package com.rallerex.vyprvpn.app.ui.port

import android.text.TextUtils
import android.view.View
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.BaseFragment
import app.ext.FragmentExtensionsKt
import app.util.AppHelpers
import ports.DefaultPorts
import kotlinx.coroutines.runBlocking

class ApplyClickListener(private val fragment: PortFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        fragment.apply {
            // Port types 1 and 5 are not validated or saved here
            if (args.protocol != 1 && args.protocol != 5) {
                binding!!.apply {
                    val isEmpty = TextUtils.isEmpty(primaryTextField.text)
                    // Text that is not a number gives a null port but leaves isEmpty false, so it
                    // is rejected in both modes.
                    val port = if (isEmpty) {
                        null
                    } else {
                        primaryTextField.text.toString().toIntOrNull()
                    }
                    val viewModel = viewModel
                    val portType = args.protocol
                    val range = if (!viewModel.accountManager.isLoggedIn()) {
                        DefaultPorts.portRange
                    } else {
                        viewModel.settingsRepository.getUdpPortRange(portType)
                    }
                    // Both ends count: with a range of 1000 to 2000, port 2000 passes and 2001
                    // fails.
                    val isInRange = if (port != null) {
                        port in range.first..range.second
                    } else { false }
                    // Port 443 is accepted outside the range, except for port type 1
                    val isValid = if (portType == 1) {
                        isInRange
                    } else {
                        isInRange || (port != null && port == 443)
                    }
                    // In manual mode an empty field is rejected; otherwise an empty field passes
                    // and saves a null port, while any typed text must still be valid.
                    if (protocolConfigureManualRadioButton.isChecked) {
                        if (isEmpty || !isValid) {
                            showInvalidPortDialog()
                            return
                        }
                    } else {
                        if (!isEmpty && !isValid) {
                            showInvalidPortDialog()
                            return
                        }
                    }

                    // runBlocking holds the calling thread until the write ends, so the steps
                    // below run after the port is stored.
                    runBlocking { viewModel.savePort(args.protocol, protocolConfigureManualRadioButton.isChecked, port) }
                    FragmentExtensionsKt.hideKeyboard(fragment)
                    if (!AppHelpers.isDisconnectedState(viewModel.globalStateManager)) {
                        BaseFragment.showMessage(fragment, R.string.settings_contentfilter_notification, 0)
                    }
                }
            }
            // The invalid-port returns skip this call; it runs after a save or for types 1 and 5.
            refreshApplyButton()
        }
    }
}
