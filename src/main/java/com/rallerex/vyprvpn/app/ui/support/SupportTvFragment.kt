/*
 * Builds a TV support contact form. onCreateView inflates support_tv and checks six child views,
 * throwing if any is missing. It binds five of them, with the root ScrollView, into a
 * SupportTvBinding. onViewCreated attaches one text watcher to three fields to toggle the Send
 * button, and adds click and editor-action listeners. It then prefills the e-mail from stored
 * settings and observes the view model's send result. That result observer is created once for the
 * fragment's lifetime.
 */
package com.rallerex.vyprvpn.app.ui.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.contact.ContactViewModel
import com.rallerex.vyprvpn.repository.apimodel.Settings
import androidx.viewbinding.ViewBindings
import databinding.SupportTvBinding
import observers.SendObserver
import util.TextWatcherAdapter

class SupportTvFragment : Hilt_SupportTvFragment<SupportTvBinding>() {
    val viewModel: ContactViewModel by viewModels()
    override fun shouldHandleBackPress(): Boolean = false
    /**
     * This is created with the fragment rather than the view, so the same observer is registered
     * again if the view is recreated.
     */
    private val sendObserver = SendObserver(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.support_tv, container, false)
        // Required children are looked up in order; the first missing one is reported by its resource name.
        var missingId = R.id.contactNameTv
        val contactName = ViewBindings.findChildViewById<View>(root, R.id.contactNameTv) as EditText?
        if (contactName != null) {
            missingId = R.id.contactEmailTv
            val contactEmail = ViewBindings.findChildViewById<View>(root, R.id.contactEmailTv) as EditText?
            if (contactEmail != null) {
                missingId = R.id.contactErrorCb
                val contactError = ViewBindings.findChildViewById<View>(root, R.id.contactErrorCb) as CheckBox?
                if (contactError != null) {
                    missingId = R.id.supportSend
                    val sendButton = ViewBindings.findChildViewById<View>(root, R.id.supportSend) as Button?
                    if (sendButton != null) {
                        missingId = R.id.supportDescription
                        val supportDescription = ViewBindings.findChildViewById<View>(root, R.id.supportDescription) as EditText?
                        if (supportDescription != null) {
                            missingId = R.id.supportTitle
                            // The title is only checked for presence and is not kept in the
                            // binding.
                            if ((ViewBindings.findChildViewById<View>(root, R.id.supportTitle) as TextView?) != null) {
                                // The cast assumes the layout's root is a ScrollView; any other
                                // root type throws ClassCastException.
                                val scrollView = root as ScrollView
                                binding = SupportTvBinding(
                                    scrollView,
                                    contactName,
                                    contactEmail,
                                    contactError,
                                    sendButton,
                                    supportDescription
                                )
                                return scrollView
                            }
                        }
                    }
                }
            }
        }
        // This is reached only after a failed lookup, so missingId names the first absent view in
        // lookup order.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * All three fields share this watcher, so the button follows whichever field changed last. For
     * example, clearing the e-mail disables Send even while the name is filled. It reads binding
     * when it fires, not when it is created.
     */
    private val textWatcher = TextWatcherAdapter { editableText ->
        binding!!.sendButton.isEnabled = !editableText.isNullOrEmpty()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This captures the binding once as non-null, and the listeners below receive that same
        // instance.
        val binding = binding!!
        binding.contactName.addTextChangedListener(textWatcher)
        binding.contactEmail.addTextChangedListener(textWatcher)
        binding.supportDescription.addTextChangedListener(textWatcher)
        binding.sendButton.setOnClickListener(SupportClickListener(binding, this))
        // This puts a Done action on the keyboard, which the editor-action listener set next
        // receives.
        binding.supportDescription.imeOptions = EditorInfo.IME_ACTION_DONE
        binding.supportDescription.setOnEditorActionListener(SupportEditorActionListener(this))

        // The initial state comes from the name field only. Because the watcher is already
        // registered, the setText on the e-mail below can replace it.
        binding.sendButton.isEnabled = !binding.contactName.text.isNullOrEmpty()
        val settings: Settings? = viewModel.settingsRepository.settings
        // If no settings are stored, or they hold no e-mail, the field is set to an empty string.
        binding.contactEmail.setText(settings?.userEmail ?: "")
        binding.contactEmail.post(SupportPost(binding))
        // The observation is tied to the view lifecycle, so it stops when the view is destroyed.
        viewModel.result.observe(viewLifecycleOwner, sendObserver)
    }
}
