package contact

import android.view.KeyEvent
import android.widget.TextView
import com.rallerex.vyprvpn.app.ui.contact.ContactFragment

/**
 * The ticket number field's keyboard action: Done submits the form when it can be submitted.
 */
class TicketEditorActionListener(private val fragment: ContactFragment) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val submit = fragment.binding?.reportBugSubmitButton ?: return false
        if (submit.isEnabled) submit.performClick()
        return true
    }
}
