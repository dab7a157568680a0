package resetpassword

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import app.util2.BrowserLauncher

/**
 * The reset password screen's view model: the reset itself happens on the account web page (the
 * page the TV sign-in shows as a QR code), opened with the entered e-mail address.
 */
class ResetPasswordViewModel(application: Application) : AndroidViewModel(application) {

    fun openResetPage(context: Context, email: String) {
        val url = Uri.parse(RESET_PASSWORD_URL).buildUpon().appendQueryParameter("email", email).build()
        BrowserLauncher.openUrl(context, url.toString())
    }

    companion object {
        const val RESET_PASSWORD_URL = "https://account.service.example/reset-password"
    }
}
