package handlers

import android.view.View
import com.rallerex.vyprvpn.app.ui.emailconfirmation.EmailConfirmationFragment

/**
 * The e-mail confirmation's "resend code" link ([kind] 1): sends the confirmation e-mail again.
 */
class ClickHandler(private val fragment: EmailConfirmationFragment, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.viewModel.resendCode()
    }
}
