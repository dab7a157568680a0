package listeners

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.rallerex.vyprvpn.app.ui.reset.ResetPasswordFragment

/**
 * The e-mail field's keyboard action ([kind] 2): Done presses the reset button when it is enabled.
 */
class ResetPasswordActionListener(private val fragment: ResetPasswordFragment, private val kind: Int) :
    TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        val button = fragment.binding?.resetButton ?: return false
        if (button.isEnabled) button.performClick()
        return true
    }
}
