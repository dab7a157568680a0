package resetpassword

import android.view.View
import com.rallerex.vyprvpn.app.ui.reset.ResetPasswordFragment
import databinding.ResetPasswordBinding

/**
 * The reset button ([kind] 0): opens the reset page for the e-mail address entered.
 */
class ResetClickListener(
    private val kind: Int,
    private val fragment: ResetPasswordFragment,
    private val binding: ResetPasswordBinding
) : View.OnClickListener {

    override fun onClick(v: View) {
        val email = binding.emailInput.text.toString().trim()
        fragment.viewModel.openResetPage(v.context, email)
    }
}
