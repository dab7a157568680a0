package com.rallerex.vyprvpn.app.ui.support

import databinding.SupportTvBinding

/**
 * Posted once the e-mail is filled in: focus starts on the name field for D-pad input.
 */
class SupportPost(private val binding: SupportTvBinding) : Runnable {
    override fun run() {
        binding.contactName.requestFocus()
    }
}
