/*
 * Maps each sign-in Resource to a screen effect. LOADING opens a progress dialog, while SUCCESS
 * and ERROR first dismiss it. SUCCESS then starts the view model's services and navigates, and
 * ERROR turns the message string into a modal text.
 */
package com.rallerex.vyprvpn.app.ui.login

import androidx.lifecycle.Observer
import app.component.ActionGlobalMainFragment
import app.ext.FragmentExtensionsKt
import app.util2.AppDialogs
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.repository.apimodel.Settings

/**
 * Shows each TV sign-in result: progress while loading, the main screen on success, and the error
 * (as the phone's LoginResourceObserver words it) on failure. A missing subscription is offered by
 * LoginTvFragment's own observer.
 */
class LoginResultObserver(private val fragment: LoginTvFragment) : Observer<Resource<Settings>> {
    override fun onChanged(value: Resource<Settings>) {
        when (value.status) {
            Status.LOADING -> AppDialogs.showProgressDialog(fragment.requireActivity(), R.string.loggin_in)
            Status.SUCCESS -> {
                AppDialogs.dismiss()
                // Services are started before the navigation call, while this fragment is still
                // the current screen.
                fragment.viewModel.startServices()
                FragmentExtensionsKt.navigateWithOptions(fragment, ActionGlobalMainFragment(false), null)
            }
            Status.ERROR -> {
                AppDialogs.dismiss()
                // The message is matched as an exact string, and a null or unlisted message falls
                // to the unknown-error text, so "timeout" gives error_login_unknown; the two codes
                // that return leave the dialog dismissed and show no modal here.
                val messageRes = when (value.message) {
                    "no_vpn_error", "billing_unavailable" -> return
                    "error_no_such_account" -> R.string.error_no_such_account
                    "login_error" -> R.string.error_incorrect_login
                    "internet_error" -> R.string.error_internet
                    "error_account_access_failure" -> R.string.error_account_access_failure
                    else -> R.string.error_login_unknown
                }
                ModalHelper.showMessageModal(fragment.requireContext(), null, messageRes)
            }
        }
    }
}
