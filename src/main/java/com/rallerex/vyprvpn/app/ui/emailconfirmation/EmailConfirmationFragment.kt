/*
 * Shows the e-mail confirmation screen. It inflates and binds the layout by hand, then wires the
 * confirm, change-email and resend views and the code input to listener objects. It also renders a
 * description with the stored temporary e-mail in bold. Status and result updates come from the
 * view model's accountManager LiveData and are observed with the view lifecycle. onCreateView must
 * run before onViewCreated, because every later step dereferences the binding it assigns.
 */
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
import com.rallerex.vyprvpn.app.ui.BaseFragment
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.patterns.OpacityButton
import com.rallerex.vyprvpn.patterns.TitleBar
import app.util2.AppDialogs
import dagger.hilt.android.AndroidEntryPoint
import databinding.EmailConfirmationBinding
import handlers.ClickHandler
import listeners.EditorActionListener
import listeners.InputWatcher
import listeners.ResultObserver

@AndroidEntryPoint
class EmailConfirmationFragment : Hilt_EmailConfirmationFragment<EmailConfirmationBinding>() {

    /**
     * Created lazily on first access and scoped to this fragment, so the view model and its
     * accountManager outlive configuration changes of the fragment.
     */
    private val viewModelDelegate: Lazy<EmailConfirmationViewModel> = viewModels()
    val viewModel: EmailConfirmationViewModel
        get() = viewModelDelegate.value

    /**
     * Kept as fields, so the same observer instances are handed to observe each time a view is
     * created.
     */
    private val statusObserver = StatusObserver(this)
    private val resultObserver = ResultObserver(this, 0)

    /**
     * Returns silently when no activity is attached. Otherwise it hides the keyboard tied to the
     * code input and delegates to BaseFragment.showMessage with a third argument of 0. It requires
     * the binding to be set.
     */
    fun showMessage(messageId: Int) {
        val localActivity = activity ?: return
        AppDialogs.hideKeyboard(localActivity, binding!!.input)
        BaseFragment.showMessage(this, messageId, 0)
    }

    companion object {
        /**
         * Does nothing when the fragment has no activity. Note the argument order: titleId goes
         * before id in the call. titleId and listener default to null.
         */
        fun showModal(fragment: EmailConfirmationFragment, id: Int, titleId: Int? = null, listener: (() -> Unit)? = null) {
            ModalHelper.showMessageModal(fragment.activity ?: return, titleId, id, listener)
        }
    }

    /**
     * Each lookup runs only after the previous view was found, and missingId is advanced just
     * before each lookup, so the thrown error names the first absent view. For example, if input
     * is missing, the message names R.id.input. buttonContainer, emailConfirmationImage and
     * titleBar are checked for presence but are not kept in the binding.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.email_confirmation, container, false)
        // Binds the layout's views; the id of the first missing view is reported
        var missingId = R.id.description
        val description = ViewBindings.findChildViewById<TextView>(view, R.id.description)
        if (description != null) {
            missingId = R.id.input
            val input = ViewBindings.findChildViewById<BorderedTextInput>(view, R.id.input)
            if (input != null) {
                missingId = R.id.button
                val button = ViewBindings.findChildViewById<OpacityButton>(view, R.id.button)
                if (button != null) {
                    missingId = R.id.resendCode
                    val resendCode = ViewBindings.findChildViewById<TextView>(view, R.id.resendCode)
                    if (resendCode != null) {
                        missingId = R.id.buttonContainer
                        if (ViewBindings.findChildViewById<FrameLayout>(view, R.id.buttonContainer) != null) {
                            missingId = R.id.changeEmail
                            val changeEmail = ViewBindings.findChildViewById<TextView>(view, R.id.changeEmail)
                            if (changeEmail != null) {
                                // Unchecked cast, so the layout's root must be a RelativeLayout.
                                val root = view as RelativeLayout
                                missingId = R.id.emailConfirmationImage
                                if (ViewBindings.findChildViewById<ImageView>(view, R.id.emailConfirmationImage) != null) {
                                    missingId = R.id.titleBar
                                    if (ViewBindings.findChildViewById<TitleBar>(view, R.id.titleBar) != null) {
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
        // Reached whenever any lookup returned null. The id is turned into its resource name for
        // the error message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has assigned the binding. Some listeners receive the fragment
        // and others receive the binding.
        binding!!.button.setOnClickListener(ConfirmClickListener(this))
        binding!!.changeEmail.setOnClickListener(ActionClickListener(this, 4))
        binding!!.resendCode.setOnClickListener(ClickHandler(this, 1))

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed.
        viewModel.accountManager.status.observe(viewLifecycleOwner, statusObserver)
        viewModel.accountManager.result.observe(viewLifecycleOwner, resultObserver)

        binding!!.input.addTextWatcher(InputWatcher(binding!!))
        // IME_ACTION_DONE gives the keyboard a done action, which the editor action listener set
        // on the next line receives.
        binding!!.input.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        binding!!.input.editText.setOnEditorActionListener(EditorActionListener(binding!!))

        // Read once here, because each read of the property blocks on the preference store.
        val email = viewModel.tempEmail
        val description = SpannableStringBuilder(getString(R.string.email_confirmation_description_full, email))
        val emailStart = description.indexOf(email)
        // Shows the e-mail address in bold inside the description
        description.setSpan(StyleSpan(Typeface.BOLD), emailStart, emailStart + email.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding!!.description.text = description
    }
}
