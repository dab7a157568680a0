package contact

import androidx.lifecycle.Observer
import app.ext.FragmentExtensionsKt
import app.util2.AppDialogs
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.app.ui.contact.ContactFragment

/**
 * Shows the outcome of sending the contact form: progress while it is sent, then a thank-you that
 * returns to the previous screen, or an error that keeps the form for another try.
 */
class ContactObserver(private val fragment: ContactFragment) : Observer<Resource<String>> {

    override fun onChanged(value: Resource<String>) {
        val activity = fragment.activity ?: return
        when (value.status) {
            Status.LOADING -> AppDialogs.show(activity)
            Status.SUCCESS -> {
                AppDialogs.dismiss()
                ModalHelper.showMessageModal(activity, R.string.success, R.string.contact_form_sent,
                    { FragmentExtensionsKt.navigateToMain(fragment) })
            }
            Status.ERROR -> {
                AppDialogs.dismiss()
                ModalHelper.showMessageModal(activity, null, R.string.contact_form_error)
            }
        }
    }
}
