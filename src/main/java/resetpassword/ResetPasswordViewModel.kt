package resetpassword

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.component.VpnApplicationComponent
import com.rallerex.vyprvpn.app.Hilt_VpnApplication
import com.rallerex.vyprvpn.app.common.AccountManager

/**
 * The reset password screen's view model: the reset itself happens on the account web page whose
 * address the API's registry names (control_panel_forgot_password); the fragment opens it once
 * [forgotPasswordUri] has it.
 */
class ResetPasswordViewModel(application: Application) : AndroidViewModel(application) {

    private val accountManager: AccountManager =
        ((application as Hilt_VpnApplication).generatedComponent() as VpnApplicationComponent).accountManager.get()

    val forgotPasswordUri = accountManager.forgotPasswordLiveData()

    fun openResetPage() {
        accountManager.getForgotPasswordUriAsync()
    }
}
