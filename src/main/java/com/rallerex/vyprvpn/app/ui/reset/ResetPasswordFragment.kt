/*
 * Shows the password-reset screen. onCreateView inflates the layout, checks for each required view
 * and wraps three of them with the root in a ResetPasswordBinding. onViewCreated then reads that
 * binding with !!, so it must run after a successful onCreateView. It disables the reset button,
 * attaches a text watcher to the email field, fills the field from the required "email" argument
 * and hands the binding to the click listener. When the view model's forgot-password URI arrives
 * with SUCCESS status, it opens that URI in a browser.
 */
package com.rallerex.vyprvpn.app.ui.reset

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import app.util2.BrowserLauncher
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.patterns.OpacityButton
import com.rallerex.vyprvpn.patterns.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import databinding.ResetPasswordBinding
import handlers.EmailChangeHandler
import listeners.ResetPasswordActionListener
import resetpassword.ResetClickListener
import resetpassword.ResetPasswordFragmentArgs
import resetpassword.ResetPasswordViewModel
import watchers.TextChangeWatcher

@AndroidEntryPoint
class ResetPasswordFragment : Hilt_ResetPasswordFragment<ResetPasswordBinding>() {
    val viewModel: ResetPasswordViewModel by viewModels()
    private val actionListener: ResetPasswordActionListener = ResetPasswordActionListener(this, 2)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_reset_password, container, false)
        // Bind the layout's views; fails with the id of the first missing one
        var missingId = R.id.resetButton
        val resetButton: OpacityButton? = ViewBindings.findChildViewById(view, R.id.resetButton)
        // Each level sets missingId before its lookup, so a failure reports the first view not
        // found. For example, if the button and description are found but emailInput is not, the
        // message names emailInput.
        if (resetButton != null) {
            missingId = R.id.resetPasswordDescription
            // The description is only checked for presence; it is not kept in the binding.
            if (ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.resetPasswordDescription) != null) {
                missingId = R.id.emailInput
                val emailInput: BorderedTextInput? = ViewBindings.findChildViewById(view, R.id.emailInput)
                if (emailInput != null) {
                    // The layout root must be a RelativeLayout, or this cast throws
                    // ClassCastException.
                    val root = view as RelativeLayout
                    val titleBar: TitleBar? = ViewBindings.findChildViewById(view, R.id.titleBar)
                    if (titleBar != null) {
                        binding = ResetPasswordBinding(root, resetButton, emailInput, titleBar)
                        return root
                    }
                    missingId = R.id.titleBar
                }
            }
        }
        // getResourceName returns the full "package:type/entry" name, which makes the error
        // message readable.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding!!.apply {
            resetButton.isEnabled = false
            // The watcher is added before the setText call below, so it is already in place when
            // the prefilled email is set.
            val textWatcher = TextChangeWatcher(EmailChangeHandler(this, 3))
            emailInput.addTextWatcher(textWatcher)

            arguments?.let { args ->
                args.classLoader = ResetPasswordFragmentArgs::class.java.classLoader
                // If the bundle exists but lacks "email", this throws IllegalArgumentException. If
                // there are no arguments at all, the block is skipped and the field stays empty.
                require(args.containsKey("email")) {
                    "Required argument \"email\" is missing and does not have an android:defaultValue"
                }
                val email = args.getString("email")
                binding!!.emailInput.setText(email)
            }

            resetButton.setOnClickListener(ResetClickListener(0, this@ResetPasswordFragment, this))
            // The reset page the registry names, once the account manager has it.
            viewModel.forgotPasswordUri.observe(viewLifecycleOwner) {
                // Observing through viewLifecycleOwner stops delivery once the view is destroyed.
                // Non-success statuses are ignored, and null data returns without opening
                // anything.
                if (it.status == Status.SUCCESS) BrowserLauncher.openUrl(requireContext(), it.data ?: return@observe)
            }

            titleBar.setTheme(1)
        }

    }
}
