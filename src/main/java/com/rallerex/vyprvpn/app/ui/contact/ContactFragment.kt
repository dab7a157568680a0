/*
 * Builds the contact or bug-report form. onCreateView copies the navigation arguments into the
 * three public fields, inflates the layout and builds the binding. onViewCreated then reads those
 * fields to choose the title and button text, tick the log checkbox and prefill the email. One
 * shared text watcher keeps the submit button enabled only while the description is non-empty.
 * Submit clicks, the ticket field's done action and the view model's result each go to a separate
 * object that receives this fragment. onViewCreated needs the binding that onCreateView sets and
 * dereferences it with !!.
 */
package com.rallerex.vyprvpn.app.ui.contact

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import bindings.FragmentContactBinding
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.patterns.OpacityButton
import com.rallerex.vyprvpn.patterns.TitleBar
import com.google.android.material.textfield.TextInputEditText
import contact.ContactFragmentArgs
import contact.ContactObserver
import contact.TicketEditorActionListener
import dagger.hilt.android.AndroidEntryPoint

/**
 * The contact fragment contains a bug report form.
 */
@AndroidEntryPoint
class ContactFragment : Hilt_ContactFragment<FragmentContactBinding>() {
    val viewModel by viewModels<ContactViewModel>()

    // Navigation Arguments:
    var reportBug = false
    /**
     * Stays null when the arguments lack "email", so onViewCreated falls back to the stored
     * settings email and then to an empty string.
     */
    var email: String? = null
    var includeTroubleshootingLog: Boolean = false
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With no arguments bundle, the fields keep their defaults (false, null, false) and
        // nothing is thrown. With a bundle, "type_report_bug" is mandatory.
        arguments?.let {
            it.classLoader = ContactFragmentArgs::class.java.classLoader
            if (!it.containsKey("type_report_bug")) {
                throw IllegalArgumentException("Required argument \"type_report_bug\" is missing and does not have an android:defaultValue")
            }
            val typeReportBug = it.getBoolean("type_report_bug")
            // containsKey only guards a missing key; a key stored with a null value still yields
            // null here.
            val emailArgument = if (it.containsKey("email")) it.getString("email") else null
            val includeLog = if (it.containsKey("include_troubleshooting_log"))
                it.getBoolean("include_troubleshooting_log") else false
            reportBug = typeReportBug
            email = emailArgument
            includeTroubleshootingLog = includeLog
        }

        // Binds the layout's views; the first missing one is reported by its resource name.
        val view = inflater.inflate(R.layout.fragment_contact, container, false)
        // missingId always holds the ID being looked up next, so it is left at the first lookup
        // that returned null. For example, if the checkbox is absent, it stays at
        // reportBugIncludeLogsCheckBox.
        var missingId = R.id.reportBugDescriptionTextbox
        val descriptionText = ViewBindings.findChildViewById<View>(view, R.id.reportBugDescriptionTextbox) as TextInputEditText?
        if (descriptionText != null) {
            missingId = R.id.reportBugEmailTextbox
            val emailInput = ViewBindings.findChildViewById<View>(view, R.id.reportBugEmailTextbox) as BorderedTextInput?
            if (emailInput != null) {
                missingId = R.id.reportBugIncludeLogsCheckBox
                val includeLogsBox = ViewBindings.findChildViewById<View>(view, R.id.reportBugIncludeLogsCheckBox) as CheckBox?
                if (includeLogsBox != null) {
                    missingId = R.id.reportBugSubmitButton
                    val submit = ViewBindings.findChildViewById<View>(view, R.id.reportBugSubmitButton) as OpacityButton?
                    if (submit != null) {
                        missingId = R.id.reportBugTicketNumberTexbox
                        val ticketInput = ViewBindings.findChildViewById<View>(view, R.id.reportBugTicketNumberTexbox) as BorderedTextInput?
                        if (ticketInput != null) {
                            missingId = R.id.title
                            val title = ViewBindings.findChildViewById<View>(view, R.id.title) as AppCompatTextView?
                            if (title != null) {
                                missingId = R.id.titleBar
                                // The title bar is only checked for presence and is not passed
                                // into the binding.
                                if ((ViewBindings.findChildViewById<View>(view, R.id.titleBar) as TitleBar?) != null) {
                                    // The cast throws ClassCastException if the layout's root is
                                    // not a RelativeLayout.
                                    val root = view as RelativeLayout
                                    binding = FragmentContactBinding(
                                        root, descriptionText, emailInput, includeLogsBox, submit, ticketInput, title
                                    )
                                    return root
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if onCreateView did not assign the binding.
        val binding = this.binding!!

        val descriptionText = binding.reportBugDescriptionTextbox
        val emailInput = binding.reportBugEmailTextbox
        val ticketInput = binding.reportBugTicketNumberTexbox
        val submit = binding.reportBugSubmitButton
        
        // This only ever ticks the box; when the argument is false, the checkbox keeps its layout
        // state.
        if (includeTroubleshootingLog) {
            binding.reportBugIncludeLogsCheckBox.isChecked = true
        }
        binding.title.text = getString(if (reportBug) R.string.report_bug else R.string.contact_support)
        submit.text = getString(if (reportBug) R.string.submit_bug_report else R.string.send_to_support)

        // The same watcher observes all three inputs.
        descriptionText.addTextChangedListener(textWatcher)
        emailInput.addTextWatcher(textWatcher)
        ticketInput.addTextWatcher(textWatcher)

        // Register listeners
        viewModel.result.observe(viewLifecycleOwner, observer)
        // The listener receives both the binding and the fragment.
        submit.setOnClickListener(ContactSubmitClickListener(binding, this))

        // The ticket number field shows a done action.
        ticketInput.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        // The done action on the ticket field is handled by a listener that receives this
        // fragment.
        ticketInput.editText.setOnEditorActionListener(TicketEditorActionListener(this))

        // Submitting needs a description.
        submit.isEnabled = !descriptionText.text.isNullOrEmpty()
        // The email field is labelled optional only for a logged-in user.
        emailInput.setHint(getString(
            if (viewModel.isLoggedIn()) R.string.email_address_optional else R.string.email_address
        ))
        // The email address will be the one supplied by the navigation call, otherwise we try to recall
        // the existing one, otherwise we just use an empty string.
        emailInput.setText(email
                               ?: viewModel.settingsRepository.settings?.userEmail
                               ?: "")
    }

    /**
     * Ignores which field changed: every edit to the description, email or ticket field rechecks
     * only the description.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Submitting needs a description.
        override fun afterTextChanged(s: Editable?) {
            // Does nothing while the binding is null.
            binding?.let { it.reportBugSubmitButton.isEnabled = !it.reportBugDescriptionTextbox.text.isNullOrEmpty() }
        }
    }

    /**
     * Created when the fragment is constructed; it is registered in onViewCreated against
     * viewLifecycleOwner.
     */
    private val observer = ContactObserver(this)
}
