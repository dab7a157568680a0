/*
 * Observes sign-in results and turns each one into UI feedback on the login fragment. Every update
 * first re-enables the sign-in button that the sign-in click handler disabled. It then branches on
 * the status position: success hands the resource to the fragment, failure maps the error message
 * string to a modal, dialog or inline message, and progress shows a blocking progress dialog.
 * Failure messages with no matching case fall back to a generic error, which includes the
 * resource's data when there is any.
 */
package com.rallerex.vyprvpn.app.ui.login;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Observer;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.Resource;
import com.rallerex.vyprvpn.app.common.Status;
import com.rallerex.vyprvpn.app.common.modals.ModalHelper;
import com.rallerex.vyprvpn.app.ui.notification.NotificationDuration;

import databinding.FragmentLoginBinding;

import app.ext.FragmentExtensionsKt;

import kotlin.NoWhenBranchMatchedException;

import timber.log.Timber;

import app.util2.AppDialogs;

public final class LoginResourceObserver implements Observer {

    public final LoginFragment fragment;

    public LoginResourceObserver(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onChanged(Object it) {
        Resource resource = (Resource) it;
        // data is read only in the failure branch, where its text becomes the code shown in the
        // generic error.
        Object data = resource.data;
        Status status = resource.status;
        Timber.d("LoginFragment: Settings response received: %s", status.name());
        ((FragmentLoginBinding) this.fragment.binding).loginButtonSignIn.setEnabled(true);
        // The branch is chosen by the enum's declaration position, so reordering the Status
        // constants would change which branch handles each status.
        int ordinal = status.ordinal();
        if (ordinal == 0) {
            // Signed in: continue on the view's lifecycle scope
            this.fragment.onSignedIn(resource);
        } else if (ordinal == 1) {
            // Failed: map the error message to a modal or a message
            String message = resource.message;
            // This is converted before the message switch so the fallback below can use it. For
            // example, data 503 gives the error_login_unknown_with_code text filled with "503".
            String dataText = data != null ? data.toString() : null;
            this.fragment.onSignInError();
            FragmentExtensionsKt.hideKeyboard(this.fragment);
            if (message != null) {
                switch (message) {
                    case "error_subscription_already_exists": {
                        Context context = this.fragment.requireContext();
                        ModalHelper.INSTANCE.showTextModal(context, ModalHelper.MODAL.WAIT_AND_LOGIN_AGAIN, null, null, null);
                        return;
                    }
                    case "fraud_locked": {
                        Context context = this.fragment.requireContext();
                        ModalHelper.INSTANCE.showTextModal(context, ModalHelper.MODAL.USER_ERROR, null, null, null);
                        return;
                    }
                    // Both messages share one modal, and here the modal also gets an action built
                    // from the view model.
                    case "no_vpn_error":
                    case "billing_unavailable": {
                        LoginFragment loginFragment = this.fragment;
                        Context context = loginFragment.requireContext();
                        ModalHelper.INSTANCE.showTextModal(context, ModalHelper.MODAL.MISSING_SUBSCRIPTION, MissingSubscriptionActionKt.missingSubscriptionAction(loginFragment.getViewModel()), null, null);
                        return;
                    }
                    case "error_subscription_linking_failed":
                        this.fragment.showErrorDialog(R.string.error_subscription_linking_failure);
                        return;
                    case "error_no_such_account":
                        this.fragment.showErrorMessage(R.string.error_no_such_account);
                        return;
                    // Besides the modal, this case clears both credential fields, which every
                    // other failure case leaves filled.
                    case "no_subscription": {
                        Context context = this.fragment.requireContext();
                        ModalHelper.INSTANCE.showTextModal(context, ModalHelper.MODAL.MISSING_SUBSCRIPTION, null, null, null);
                        ((FragmentLoginBinding) this.fragment.binding).passwordInput.getEditText().setText((CharSequence) null);
                        ((FragmentLoginBinding) this.fragment.binding).usernameInput.getEditText().setText((CharSequence) null);
                        return;
                    }
                    case "error_account_access_failure":
                        this.fragment.showErrorDialog(R.string.error_account_access_failure);
                        return;
                    case "error_device_credentials_failure":
                        this.fragment.showErrorDialog(R.string.error_couldnt_issue_device_credentials);
                        return;
                    case "login_error":
                        this.fragment.showErrorMessage(R.string.error_incorrect_login);
                        return;
                    case "internet_error":
                        this.fragment.showErrorMessage(R.string.error_internet);
                        return;
                    // A message with no case leaves the switch and, like a null message, reaches
                    // the generic fallback below.
                    default:
                        break;
                }
            }
            // Without data, the generic message carries no code.
            if (dataText == null) {
                this.fragment.showErrorMessage(R.string.error_login_unknown);
                return;
            }
            String string = this.fragment.getString(R.string.error_login_unknown_with_code, dataText);
            LoginFragment loginFragment2 = this.fragment;
            NotificationDuration notificationDuration = NotificationDuration.LENGTH_LONG;
            View view = loginFragment2.getView();
            // getView is null once the fragment's view is gone, and the notification is then
            // skipped because it needs a view to attach to.
            if (view == null) {
                return;
            }
            loginFragment2.getNotificationHandler().show(view, string, notificationDuration);
        } else if (ordinal == 2) {
            // In progress: show the current sign-in step
            FragmentExtensionsKt.hideKeyboard(this.fragment);
            // The account manager posts no progress step with LOADING, so the logging-in text is
            // shown.
            int textRes = R.string.loggin_in;
            AppDialogs.showProgressDialog(this.fragment.requireActivity(), textRes);
        } else {
            // This is reached only if Status has a constant beyond the three positions handled
            // above.
            throw new NoWhenBranchMatchedException();
        }
    }
}
