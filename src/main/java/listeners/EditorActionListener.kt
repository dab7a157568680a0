package listeners

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import databinding.EmailConfirmationBinding

/**
 * The confirmation code input's keyboard action: Done presses the confirm button when it is
 * enabled.
 */
class EditorActionListener(private val binding: EmailConfirmationBinding) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE && binding.button.isEnabled) {
            binding.button.performClick()
            return true
        }
        return false
    }
}
