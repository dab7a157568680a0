package listeners

import androidx.lifecycle.Observer
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.ui.emailconfirmation.EmailConfirmationFragment

/**
 * The outcome of sending the confirmation e-mail again ([kind] 0): a message that it was sent or
 * could not be sent.
 */
class ResultObserver(private val fragment: EmailConfirmationFragment, private val kind: Int) : Observer<Resource<Any>> {

    override fun onChanged(value: Resource<Any>) {
        when (value.status) {
            Status.SUCCESS -> fragment.showMessage(R.string.email_confirmation_code_sent)
            Status.ERROR -> fragment.showMessage(R.string.email_confirmation_code_not_sent)
            Status.LOADING -> {}
        }
    }
}
