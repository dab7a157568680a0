package com.rallerex.vyprvpn.app.ui.emailconfirmation

import androidx.lifecycle.Observer
import app.util2.AppDialogs
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status

/**
 * Shows the e-mail confirmation's state: progress while the code is checked, then the login with
 * the confirmed account, or a modal when the code is refused.
 */
class StatusObserver(private val fragment: EmailConfirmationFragment) : Observer<Resource<Any>> {

    override fun onChanged(value: Resource<Any>) {
        when (value.status) {
            Status.LOADING -> fragment.activity?.let { AppDialogs.show(it) }
            Status.SUCCESS -> {
                AppDialogs.dismiss()
                fragment.viewModel.login()
            }
            Status.ERROR -> {
                AppDialogs.dismiss()
                if (value.message == "internet_error") fragment.showMessage(R.string.email_confirmation_internet_error)
                else EmailConfirmationFragment.showModal(fragment, R.string.email_confirmation_error, R.string.verify_account)
            }
        }
    }
}
