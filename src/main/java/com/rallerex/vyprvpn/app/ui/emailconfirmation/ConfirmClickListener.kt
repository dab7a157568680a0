package com.rallerex.vyprvpn.app.ui.emailconfirmation

import android.view.View

/**
 * The confirm button: sends the code typed in the input.
 */
class ConfirmClickListener(private val fragment: EmailConfirmationFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val code = fragment.binding?.input?.text?.toString()?.trim() ?: return
        fragment.viewModel.sendConfirmationCode(code)
    }
}
