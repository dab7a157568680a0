package com.rallerex.vyprvpn.app.ui.support

import android.view.View
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import databinding.SupportTvBinding

/**
 * Sends the TV support form, as ContactSubmitClickListener does on the phone: the name heads the
 * message, the checkbox marks an error report, and the logs go with it.
 */
class SupportClickListener(private val binding: SupportTvBinding, private val fragment: SupportTvFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val viewModel = fragment.viewModel
        val message = binding.contactName.text.toString() + "\n\n" + binding.supportDescription.text.toString()
        viewModel.result.value = Resource(Status.LOADING, null, null, null)
        viewModel.submitReport(binding.contactEmail.text.toString(), binding.contactError.isChecked, "", message, true, true)
    }
}
