package observers

import androidx.lifecycle.Observer
import app.util2.AppDialogs
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.app.ui.support.SupportTvFragment

/**
 * Shows the outcome of sending the TV support form, as ContactObserver does on the phone: progress
 * while it is sent, then a thank-you, or an error that keeps the form for another try.
 */
class SendObserver(private val fragment: SupportTvFragment) : Observer<Resource<String>> {

    override fun onChanged(value: Resource<String>) {
        val activity = fragment.activity ?: return
        when (value.status) {
            Status.LOADING -> AppDialogs.show(activity)
            Status.SUCCESS -> {
                AppDialogs.dismiss()
                ModalHelper.showMessageModal(activity, R.string.success, R.string.contact_form_sent)
            }
            Status.ERROR -> {
                AppDialogs.dismiss()
                ModalHelper.showMessageModal(activity, null, R.string.contact_form_error)
            }
        }
    }
}
