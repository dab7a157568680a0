package resetpassword

import android.view.View
import com.rallerex.vyprvpn.app.ui.reset.ResetPasswordFragment
import databinding.ResetPasswordBinding

/**
 * The reset button ([kind] 0): asks for the reset page, which the fragment opens.
 */
class ResetClickListener(
    private val kind: Int,
    private val fragment: ResetPasswordFragment,
    private val binding: ResetPasswordBinding
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.viewModel.openResetPage()
    }
}
