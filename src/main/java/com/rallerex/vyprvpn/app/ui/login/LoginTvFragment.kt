/*
 * Builds the TV sign-in screen. onCreateView inflates the layout, checks each required child view
 * and assembles the binding by hand, and onViewCreated relies on that binding existing. The inputs
 * share one text watcher that keeps the login button in step with both fields, and the last
 * successful login email is restored asynchronously from preferences. Sign-in results arrive
 * through viewModel.settings, which two observers receive: LoginResultObserver, and a lambda that
 * offers the missing-subscription modal at most once per fragment instance. A QR code for a fixed
 * reset-password link is drawn into the image view.
 */
package com.rallerex.vyprvpn.app.ui.login

import databinding.LoginTvBinding
import filters.LoginInputFilter
import listeners.AboutActionClickListener
import bitmaps.BitmapGenerator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import android.os.Bundle
import android.text.TextUtils
import android.text.TextWatcher
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

@AndroidEntryPoint
class LoginTvFragment : Hilt_LoginTvFragment<LoginTvBinding>() {

    /**
     * Set before the missing-subscription modal is first shown and never cleared, so later results
     * carrying the same message don't reopen it while this fragment instance lives.
     */
    var wasSubscriptionShown = false
    val viewModel by viewModels<LoginViewModel>()
    val observer = LoginResultObserver(this)

    /**
     * Renders the link into a bitmap using the tv_qr_size dimension in pixels and the primary
     * light color, then replaces whatever the QR image view showed.
     */
    fun showQrCode(resetPasswordLink: String) {
        val size = resources.getDimensionPixelSize(R.dimen.tv_qr_size)
        val color = ContextCompat.getColor(requireContext(), R.color.vypr_primary_light)
        val qrCodeBitmap = BitmapGenerator.generate(resetPasswordLink, size, color)

        binding.qrCodeImage.setImageBitmap(qrCodeBitmap)
    }

    fun getEmail(): String = (binding.emailInput.text?.toString()?.trim() ?: "").lowercase()

    /**
     * Any edit in either field re-checks both. The email is trimmed but the password is not, so a
     * password of three spaces still enables the button while an email of spaces does not.
     */
    val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val email = getEmail()
            val password = binding.passwordInput.text

            binding.loginButton.isEnabled = (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password))
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(2131624170, container, false)
        // Id of the required view that is checked last; reported if it is missing
        var missingId = 2131427758
        // Each step sets missingId before its lookup, so the first absent view exits run with its
        // own id and falls through to the throw. Some views are only checked for presence and are
        // not kept in the binding.
        run {
            if (ViewBindings.findChildViewById<View>(view, 2131427758) as TextView? == null) return@run
            missingId = 2131427825
            val aboutButton = ViewBindings.findChildViewById<View>(view, 2131427825) as Button? ?: return@run
            missingId = 2131428024
            val loginButton = ViewBindings.findChildViewById<View>(view, 2131428024) as Button? ?: return@run
            missingId = 2131428025
            val emailLabel = ViewBindings.findChildViewById<View>(view, 2131428025) as TextView? ?: return@run
            missingId = 2131428027
            val emailInput = ViewBindings.findChildViewById<View>(view, 2131428027) as EditText? ?: return@run
            missingId = 2131428032
            val passwordLabel = ViewBindings.findChildViewById<View>(view, 2131428032) as TextView? ?: return@run
            missingId = 2131428033
            val passwordInput = ViewBindings.findChildViewById<View>(view, 2131428033) as EditText? ?: return@run
            missingId = 2131428039
            if (ViewBindings.findChildViewById<View>(view, 2131428039) as ImageView? == null) return@run
            missingId = 2131428244
            val qrCodeImage = ViewBindings.findChildViewById<View>(view, 2131428244) as ImageView? ?: return@run
            missingId = 2131428355
            if (ViewBindings.findChildViewById<View>(view, 2131428355) as LinearLayout? == null) return@run
            missingId = 2131428548
            if (ViewBindings.findChildViewById<View>(view, 2131428548) as TextView? == null) return@run
            missingId = 2131428615
            if (ViewBindings.findChildViewById<View>(view, 2131428615) as ImageView? == null) return@run
            missingId = 2131428616
            if (ViewBindings.findChildViewById<View>(view, 2131428616) as ImageView? == null) return@run

            // The layout root must be a ConstraintLayout, otherwise this cast throws.
            val root = view as ConstraintLayout
            binding = LoginTvBinding(
                root, aboutButton, loginButton, emailLabel,
                emailInput, passwordLabel, passwordInput, qrCodeImage
            )
            // Returns from onCreateView itself, so the throw below is reached only when a lookup
            // failed.
            return root
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.emailInput.addTextChangedListener(textWatcher)
        binding.passwordInput.addTextChangedListener(textWatcher)

        // Appends to any filters the layout already set instead of replacing them; the flag is
        // true only for the password field.
        binding.emailInput.filters = binding.emailInput.filters + LoginInputFilter(false)
        binding.passwordInput.filters = binding.passwordInput.filters + LoginInputFilter(true)

        // Tied to the view lifecycle, so it is cancelled if the view is destroyed first. setText
        // fires the text watcher, which updates the button for the restored email.
        viewLifecycleOwner.lifecycleScope.launch {
            val email = viewModel.vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.LastSuccessLogin)

            if (email != null) {
                binding.emailInput.setText(email)
            }
        }

        // The email goes through getEmail, trimmed and lowercased, while the password is sent
        // exactly as typed.
        binding.loginButton.setOnClickListener { viewModel.signIn(getEmail(), binding.passwordInput.text.toString()) }

        binding.aboutButton.setOnClickListener(AboutActionClickListener(this, 6))

        // This observer and the lambda below both receive every emission.
        viewModel.settings.observe(viewLifecycleOwner, observer)
        showQrCode("https://account.service.example/reset-password")

        // A sign-in refused for a missing subscription offers the subscription (as the phone's
        // LoginResourceObserver does for these errors).
        viewModel.settings.observe(viewLifecycleOwner) { result ->
            val subscriptionAvailable = result.message == "no_vpn_error" || result.message == "billing_unavailable"
            // Only results whose message is one of the two subscription errors can open the modal.
            if (subscriptionAvailable && !wasSubscriptionShown) {
                wasSubscriptionShown = true
                // Wraps viewModel's refreshWebControlUri as a callable, which the modal runs from
                // its action.
                val onManageAccount =
                    LoginTvFragmentShowMissingSubscriptionModal1(0, viewModel, LoginViewModel::class.java, "j", "j()V", 0)
                ModalHelper.showTextModal(requireContext(), ModalHelper.MODAL.MISSING_SUBSCRIPTION, { onManageAccount() })
            }
        }

        // Index 0 is the email label and index 1 the password label, matching the listeners below.
        val colorChangingTextViewList = listOf(binding.emailLabel, binding.passwordLabel)

        // Set color changing text view
        binding.emailInput.onFocusChangeListener = FocusColorListener(colorChangingTextViewList[0])
        binding.passwordInput.onFocusChangeListener = FocusColorListener(colorChangingTextViewList[1])
        // Taking focus here triggers FocusColorListener, so the email label starts in the
        // secondary color.
        binding.emailInput.requestFocus()
    }

    override fun shouldHandleBackPress(): Boolean {
        return false
    }

    /**
     * Changes the TextView color when focused.
     */
    class FocusColorListener(val textView: TextView) : View.OnFocusChangeListener {
        /**
         * Runs on both gain and loss of focus: secondary while focused, black_white once focus
         * leaves.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            val textColor = if (hasFocus) R.color.vypr_secondary else R.color.vypr_black_white
            textView.setTextColor(textView.context.getColor(textColor))
        }
    }
}
