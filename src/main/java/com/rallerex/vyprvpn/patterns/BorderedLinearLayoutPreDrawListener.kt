/*
 * Runs the first text-padding pass for a TextInputLayout placed in a BorderedLinearLayout, once it
 * has a real height. It removes itself on its first effective call. Depending on the parent's
 * shouldCenterEditTextDueToHint flag, it either calls BorderedLinearLayout.updateTextPadding
 * without animation or sets a fixed bottom padding on the edit text.
 */
package com.rallerex.vyprvpn.patterns

import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import com.rallerex.vyprvpn.app.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

internal class BorderedLinearLayoutPreDrawListener(
    private val view: View,
    private val layout: BorderedLinearLayout,
    val editText: TextInputEditText
) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        val inputLayout: TextInputLayout = view as TextInputLayout
        // A height of zero means there has been no layout yet. Returning true lets this frame draw
        // and keeps the listener for the next pass.
        if (inputLayout.height <= 0) return true
        inputLayout.viewTreeObserver.removeOnPreDrawListener(this)

        if (layout.shouldCenterEditTextDueToHint) {
            BorderedLinearLayout.updateTextPadding(
                inputLayout,
                editText,
                editText.hasFocus(),
                !TextUtils.isEmpty(editText.text),
                false
            )
        } else {
            // This path pads the edit text itself, not its FrameLayout parent as updateTextPadding
            // does.
            editText.setPadding(
                0,
                0,
                0,
                layout.resources.getDimensionPixelSize(R.dimen.bordered_text_input_bottom_margin_without_hint)
            )
        }

        // Returning false cancels this draw so the padding change is laid out before the first
        // visible frame.
        return false
    }
}
