package com.rallerex.vyprvpn.app.ui.support

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/**
 * Done on the description's keyboard sends the form, when sending is enabled.
 */
class SupportEditorActionListener(private val fragment: SupportTvFragment) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        val sendButton = fragment.binding?.sendButton ?: return false
        if (sendButton.isEnabled) sendButton.performClick()
        return true
    }
}
