package listeners

import android.text.Editable
import android.text.TextWatcher
import databinding.EmailConfirmationBinding

/**
 * The confirmation code input: the confirm button is enabled only while a code is typed.
 */
class InputWatcher(private val binding: EmailConfirmationBinding) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        binding.button.isEnabled = !s.isNullOrBlank()
    }
}
