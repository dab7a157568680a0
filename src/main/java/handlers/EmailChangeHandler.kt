package handlers

import android.util.Patterns
import databinding.ResetPasswordBinding

/**
 * Reacts to the reset password e-mail field ([kind] 3): the reset button is enabled only while
 * the field holds an e-mail address.
 */
class EmailChangeHandler(private val binding: ResetPasswordBinding, private val kind: Int) : (CharSequence?) -> Unit {

    override fun invoke(text: CharSequence?) {
        binding.resetButton.isEnabled = Patterns.EMAIL_ADDRESS.matcher(text?.trim() ?: "").matches()
    }
}
