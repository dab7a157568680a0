package com.rallerex.vyprvpn.app.ui.emailconfirmation

import actions.ActionClickListener
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.patterns.OpacityButton
import com.rallerex.vyprvpn.patterns.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import databinding.EmailConfirmationBinding
import handlers.ClickHandler
import listeners.EditorActionListener
import listeners.InputWatcher
import listeners.ResultObserver
import modal.ModalListener
import util.ViewHelper

@AndroidEntryPoint
class EmailConfirmationFragment : Hilt_EmailConfirmationFragment<EmailConfirmationBinding>() {

    private val viewModelDelegate: Lazy<EmailConfirmationViewModel> = viewModels()
    val viewModel: EmailConfirmationViewModel
        get() = viewModelDelegate.value

    /**
     * Built once per fragment instance, so the same observers are reused if the view is recreated.
     */
    private val statusObserver = StatusObserver(this)
    private val resultObserver = ResultObserver(this, 0)

    fun showMessage(messageId: Int) {
        // activity is null once the fragment is detached; the message is then dropped silently.
        val localActivity = activity ?: return
        // binding!! throws if called after the view is destroyed, so call this only while the view
        // exists.
        ViewHelper.hideKeyboard(localActivity, binding!!.input)
        ViewHelper.showSnackbar(localActivity, messageId, false, null, true, null)
    }

    companion object {
        fun showModal(fragment: EmailConfirmationFragment, id: Int, titleId: Int? = null, listener: ModalListener? = null) {
            // Without an attached activity no modal is shown and the listener is never called.
            ModalHelper.show(fragment.activity ?: return, titleId, id, listener)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.email_confirmation, container, false)
        // Binds the layout's views; the id of the first missing view is reported
        var missingId = 2131362087
        val description = ViewBindings.findChildViewById<TextView>(view, 2131362087)
        if (description != null) {
            missingId = 2131362088
            val input = ViewBindings.findChildViewById<BorderedTextInput>(view, 2131362088)
            if (input != null) {
                missingId = 2131362201
                val button = ViewBindings.findChildViewById<OpacityButton>(view, 2131362201)
                if (button != null) {
                    missingId = 2131362263
                    val resendCode = ViewBindings.findChildViewById<TextView>(view, 2131362263)
                    if (resendCode != null) {
                        missingId = 2131362294
                        if (ViewBindings.findChildViewById<FrameLayout>(view, 2131362294) != null) {
                            missingId = 2131362624
                            val changeEmail = ViewBindings.findChildViewById<TextView>(view, 2131362624)
                            if (changeEmail != null) {
                                // The layout root must be a RelativeLayout, or this cast throws.
                                val root = view as RelativeLayout
                                missingId = 2131362650
                                // This view and the next are checked only for presence. The layout
                                // must contain them even though the binding does not keep them.
                                if (ViewBindings.findChildViewById<ImageView>(view, 2131362650) != null) {
                                    missingId = 2131362809
                                    if (ViewBindings.findChildViewById<TitleBar>(view, 2131362809) != null) {
                                        binding = EmailConfirmationBinding(root, description, input, button, resendCode, changeEmail)
                                        return root
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // missingId is set before each lookup, so it always holds the id of the lookup that
        // failed.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.button.setOnClickListener(ConfirmClickListener(this))
        binding!!.changeEmail.setOnClickListener(ActionClickListener(this, 4))
        binding!!.resendCode.setOnClickListener(ClickHandler(this, 1))

        // Tied to the view lifecycle, so these observers are removed when the view is destroyed.
        // Recreating the view does not stack duplicate observers.
        viewModel.accountManager.status.observe(viewLifecycleOwner, statusObserver)
        viewModel.accountManager.result.observe(viewLifecycleOwner, resultObserver)

        binding!!.input.addTextChangedListener(InputWatcher(binding!!))
        // Makes the keyboard's action key report Done to the editor action listener set below.
        binding!!.input.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        binding!!.input.editText.setOnEditorActionListener(EditorActionListener(binding!!))

        val email = viewModel.tempEmail
        val description = SpannableStringBuilder(getString(R.string.email_confirmation_description_full, email))
        // The formatted string must contain the address. indexOf returns -1 otherwise, which
        // setSpan rejects.
        val emailStart = description.indexOf(email)
        // Shows the e-mail address in bold inside the description
        description.setSpan(StyleSpan(Typeface.BOLD), emailStart, emailStart + email.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding!!.description.text = description
    }
}
