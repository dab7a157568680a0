/*
 * Shows a DNS settings screen where the user either keeps the default option or enters a primary
 * and secondary third-party address, and persists the choice through DnsViewModel. onContentReady
 * builds binding2 from the inflated layout, and onViewCreated wires listeners onto it and loads
 * the saved values. Every later method dereferences binding2, so they may only run between
 * onContentReady and onDestroyView. Text edits call refreshApplyButton, which enables Apply only
 * when the screen differs from what is saved. Apply runs validateValuesAndSave, which either saves
 * or shows a modal whose negative action restores the saved values.
 */
package com.rallerex.vyprvpn.app.ui.dns

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import ui.callbacks.TextChangeWatcher
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.app.ui.notification.NotificationDuration
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.patterns.MultiLineRadioButton
import com.rallerex.vyprvpn.patterns.OpacityButton
import dagger.hilt.android.AndroidEntryPoint
import databinding.DnsFragmentBinding
import app.ext.FragmentExtensionsKt
import app.util.AppHelpers
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import app.dns.listener.DnsToggleListener
import app.dns.listener.EditorActionListener
import app.dns.listener.HideKeyboardAction
import app.dns.listener.RadioToggleListener
import snackbar.SnackbarBuilder
import app.util2.AppDialogs

@AndroidEntryPoint
class DnsFragment : Hilt_DnsFragment() {

    private val viewModel: DnsViewModel by viewModels()

    private val addressRegex: Regex by lazy { Patterns.IP_ADDRESS.pattern().toRegex() }

    /**
     * Null before onContentReady and after onDestroyView; the methods below use !! and would throw
     * outside that window.
     */
    var binding2: DnsFragmentBinding? = null

    override fun getTitleRes() = R.string.customize_dns
    override fun getDescriptionRes() = R.string.dns_description

    override fun hasToggle(): Boolean = false

    /**
     * Supplied by Hilt and used only by showNotification.
     */
    @Inject
    lateinit var notificationHandler: SnackbarBuilder

    override fun onDestroyView() {
        // The keyboard is hidden while the focused view still exists, before the superclass tears
        // the view down.
        activity?.let { activity ->
            activity.currentFocus?.let {
                AppDialogs.hideSoftKeyboard(activity, it)
            }
        }
        super.onDestroyView()
        // Dropping the binding here means the fragment keeps no references to views from the
        // destroyed layout.
        binding2 = null
    }

    override fun onContentReady(layout: LinearLayout) {
        // attachToRoot is false so the inflated view can be added explicitly and kept in a local
        // for the lookups below.
        val view = layoutInflater.inflate(R.layout.fragment_dns, layout, false)
        layout.addView(view)
        // Every listed child view is required; report the first one that is missing
        var missingId = R.id.applyButton
        // Example: if applyButton and dnsContainer are found but primaryTextField is not,
        // missingId is R.id.primaryTextField when the throw is reached.
        val applyButton: OpacityButton? = view.findViewById(R.id.applyButton)
        if (applyButton != null) {
            missingId = R.id.dnsContainer
            val dnsContainer: MultiLineRadioButton? = view.findViewById(R.id.dnsContainer)
            if (dnsContainer != null) {
                missingId = R.id.primaryTextField
                val primaryTextField: BorderedTextInput? = view.findViewById(R.id.primaryTextField)
                if (primaryTextField != null) {
                    missingId = R.id.secondaryTextField
                    val secondaryTextField: BorderedTextInput? = view.findViewById(R.id.secondaryTextField)
                    if (secondaryTextField != null) {
                        missingId = R.id.thirdPartyContainer
                        val thirdPartyContainer: LinearLayout? = view.findViewById(R.id.thirdPartyContainer)
                        if (thirdPartyContainer != null) {
                            missingId = R.id.thirdPartyRadioButton
                            val thirdPartyRadioButton: RadioButton? = view.findViewById(R.id.thirdPartyRadioButton)
                            if (thirdPartyRadioButton != null) {
                                missingId = R.id.thirdPartyTitle
                                // The title is only checked for presence; it is not kept in the
                                // binding.
                                if (view.findViewById<AppCompatTextView>(R.id.thirdPartyTitle) != null) {
                                    binding2 = DnsFragmentBinding(
                                        applyButton,
                                        dnsContainer,
                                        primaryTextField,
                                        secondaryTextField,
                                        thirdPartyContainer,
                                        thirdPartyRadioButton
                                    )
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName gives the full
        // package:type/name form of the missing ID.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requires onContentReady to have already built binding2.
        binding2!!.run {
            dnsContainer.setCheckChangeListener(DnsToggleListener(this, this@DnsFragment))

            // Tapping anywhere on the third-party row selects its radio button.
            thirdPartyContainer.setOnClickListener {
                thirdPartyRadioButton.isChecked = true
            }

            // One listener is set on the outer view, the input layout and the edit text, so a tap
            // on any layer of the primary field selects the third-party option.
            val forwardClickListener = View.OnClickListener { thirdPartyRadioButton.isChecked = true }

            primaryTextField.let { field ->
                field.setOnClickListener(forwardClickListener)
                field.textInputLayout.setOnClickListener(forwardClickListener)
                field.editText.setOnClickListener(forwardClickListener)
            }

            // Taps on the secondary field instead uncheck dnsContainer.
            val forwardSwitchListener = View.OnClickListener { dnsContainer.isChecked = false }
            secondaryTextField.let { field ->
                field.setOnClickListener(forwardSwitchListener)
                field.textInputLayout.setOnClickListener(forwardSwitchListener)
                field.editText.setOnClickListener(forwardSwitchListener)
            }

            thirdPartyRadioButton.setOnCheckedChangeListener(RadioToggleListener(this, this@DnsFragment))

            applyButton.setOnClickListener {
                // validateValuesAndSave suspends, so runBlocking waits for it on the click's
                // thread; its Boolean result is not used here.
                runBlocking { validateValuesAndSave() }
            }

            // Every text change recomputes whether Apply should be enabled.
            primaryTextField.addTextWatcher(
                TextChangeWatcher { refreshApplyButton() }
            )
            secondaryTextField.let { field ->
                field.addTextWatcher(TextChangeWatcher { refreshApplyButton() })
                // The Done action is set only on the secondary field, the last input on the
                // screen.
                field.editText.imeOptions = EditorInfo.IME_ACTION_DONE
                field.editText.setOnEditorActionListener(EditorActionListener(this, this@DnsFragment))
            }
            // Run last, after all listeners are attached, to fill the controls from the view
            // model.
            bindSavedValues()
        }
        binding!!.featureHeader.titleBar.hideTitleLogo = false
    }

    /**
     * Returns true only when something was saved. With the default option checked it saves
     * whatever the fields hold and returns early, which skips the hideKeyboard call at the end.
     */
    suspend fun validateValuesAndSave(): Boolean {
        binding2!!.run {
            val valid = when {
                dnsContainer.isChecked -> {
                    saveDns()
                    refreshApplyButton()
                    return true
                }
                (primaryTextField.text != null && primaryTextField.text!!.matches(addressRegex)) &&
                        (secondaryTextField.text != null && secondaryTextField.text!!.matches(addressRegex)) -> {
                    saveDns()
                    refreshApplyButton()
                    true
                }
                else -> {
                    // In this branch a true value means the primary was valid, so the secondary is
                    // the one that failed.
                    val hasPrimaryValue = (primaryTextField.text != null &&
                            primaryTextField.text!!.matches(addressRegex))

                    ModalHelper.showTextModal(
                        context = primaryTextField.context,
                        modal = ModalHelper.MODAL.WRONG_THIRD_PARTY_DNS,
                        positiveCallback = HideKeyboardAction(hasPrimaryValue, this@DnsFragment),
                        negativeCallback = ::bindSavedValuesWithoutAnimation
                    )

                    false
                }
            }
            FragmentExtensionsKt.hideKeyboard(this@DnsFragment)
            return valid
        }
    }

    private fun bindSavedValuesWithoutAnimation() {
        // Restore the saved values. If either field was left empty, step the focus
        // through both fields before hiding the keyboard.
        val hasBothValues = !((binding2!!.primaryTextField.text.isNullOrEmpty()) ||
                (binding2!!.secondaryTextField.text.isNullOrEmpty()))

        // hasBothValues is read before this call because bindSavedValues overwrites the field
        // text.
        bindSavedValues()

        if (!hasBothValues) {
            // Focus ends on the secondary field's input layout before the keyboard is hidden.
            binding2!!.primaryTextField.editText.requestFocus()
            binding2!!.primaryTextField.textInputLayout.requestFocus()
            binding2!!.secondaryTextField.editText.requestFocus()
            binding2!!.secondaryTextField.textInputLayout.requestFocus()
            FragmentExtensionsKt.hideKeyboard(this)
        }
    }

    fun bindSavedValues() {
        val dnsType = viewModel.getDnsType()
        // Any stored type other than DNS_OPTION_DEFAULT, e.g. 2, selects the third-party option.
        val isDefault = (dnsType == DNS_OPTION_DEFAULT)

        binding2!!.run {
            dnsContainer.isChecked = isDefault
            thirdPartyRadioButton.isChecked = !isDefault

            primaryTextField.setText(viewModel.getThirdPartyDnsPrimary())
            secondaryTextField.setText(viewModel.getThirdPartyDnsSecondary())

            // The fields now equal the saved values, so there is nothing to apply.
            applyButton.isEnabled = false

            // The row background follows the radio state set just above, and the keyboard is
            // hidden only when the default option is shown.
            if (thirdPartyRadioButton.isChecked) {
                thirdPartyContainer.setBackgroundResource(R.drawable.selector_solid_button_blue)
            } else {
                thirdPartyContainer.setBackgroundResource(R.drawable.dns_unselected)
                FragmentExtensionsKt.hideKeyboard(this@DnsFragment)
            }
        }
    }

    fun refreshApplyButton() {
        binding2!!.run {
            val newDnsType = if (dnsContainer.isChecked) {
                DNS_OPTION_DEFAULT
            } else {
                DNS_OPTION_EXTERNAL
            }
            // Example: saved type 1 with dnsContainer unchecked gives 1 != 2, so Apply is enabled
            // even if the text is unchanged.
            val typeChanged = viewModel.getDnsType() != newDnsType
            val valuesChanged =
                primaryTextField.text.toString() != viewModel.getThirdPartyDnsPrimary() ||
                        secondaryTextField.text.toString() != viewModel.getThirdPartyDnsSecondary()

            applyButton.isEnabled = typeChanged || valuesChanged
        }
    }

    private suspend fun saveDns() {
        binding2!!.run {
            if (dnsContainer.isChecked) {
                // The notice is shown only when the state is not disconnected and the stored type
                // is actually changing; re-saving the same type shows nothing.
                if (!AppHelpers.isDisconnectedState(viewModel.globalStateManager) && viewModel.getDnsType() !=
                    DNS_OPTION_DEFAULT
                ) {
                    showNotification()
                }
                viewModel.setDnsType(DNS_OPTION_DEFAULT)
            } else {
                if (!AppHelpers.isDisconnectedState(viewModel.globalStateManager) && viewModel.getDnsType() !=
                    DNS_OPTION_EXTERNAL
                ) {
                    showNotification()
                }
                viewModel.setDnsType(DNS_OPTION_EXTERNAL)
            }
        }
        // The field text is saved for both options, so third-party addresses persist even when the
        // default option is chosen.
        viewModel.saveThirdPartyDns(
            binding2!!.primaryTextField.text.toString(),
            binding2!!.secondaryTextField.text.toString()
        )
    }

    fun showNotification() {
        val message = R.string.settings_dns_notification_v2
        binding2!!.run {
            // Anchored to dnsContainer and shown for the long duration.
            notificationHandler.show(dnsContainer, getString(message), NotificationDuration.LENGTH_LONG)
        }
    }
}

/**
 * Compared against viewModel.getDnsType() and passed to updateDnsType; any value other than
 * DNS_OPTION_DEFAULT shows the third-party option as selected.
 */
const val DNS_OPTION_DEFAULT = 1
/**
 * Stored by saveDns whenever dnsContainer is unchecked.
 */
const val DNS_OPTION_EXTERNAL = 2
