package com.rallerex.vyprvpn.app.ui.login;

import a3.f_2;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.u_2;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AccountManager;
import com.rallerex.vyprvpn.app.common.Resource;
import com.rallerex.vyprvpn.app.common.Status;
import com.rallerex.vyprvpn.app.common.modals.ModalHelper;
import com.rallerex.vyprvpn.app.ui.notification.NotificationDuration;

import databinding.FragmentLoginBinding;

import app.ext.FragmentExtensionsKt;

import kotlin.NoWhenBranchMatchedException;

import app.util2.AppDialogs;

/**
 * Turns each sign-in Resource update for a LoginFragment into UI: a continuation on success, a
 * modal or message on failure, or a progress dialog while in progress.
 */
public final class LoginResourceObserver implements Observer {

    public final LoginFragment fragment;

    public LoginResourceObserver(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onChanged(Object it) {
        Resource resource = (Resource) it;
        Object data = resource.data;
        Status status = resource.status;
        ge.a_2.a.b("LoginFragment: Settings response received: %s", status.name());
        ((FragmentLoginBinding) this.fragment.binding).loginButtonSignIn.setEnabled(true);
        // Only ordinals 0, 1 and 2 are handled. Any other Status value reaches the final throw.
        int ordinal = status.ordinal();
        if (ordinal == 0) {
            // Signed in: continue on the view's lifecycle scope
            qd.f_2.b(u_2.a(this.fragment.getViewLifecycleOwner()), null, null, new LoginFragment$signInObserver$1$1(resource, this.fragment, null), 3);
        } else if (ordinal == 1) {
            // Failed: map the error message to a modal or a message
            String message = resource.message;
            // Captured before the switch but only used when the message is null or matches no case
            // below.
            String dataText = data != null ? data.toString() : null;
            LoginFragment.onSignInError();
            FragmentExtensionsKt.hideKeyboard(this.fragment);
            if (message != null) {
                // Every matched message returns, so the generic fallback after the switch runs
                // only for a null or unrecognised message.
                switch (message) {
                    case "error_subscription_already_exists": {
                        Context context = this.fragment.requireContext();
                        ModalHelper.show(context, ModalHelper.MODAL.WAIT_AND_LOGIN_AGAIN, null, new f_2(this.fragment, 4), null, 44);
                        return;
                    }
                    case "fraud_locked": {
                        Context context = this.fragment.requireContext();
                        ModalHelper.show(context, ModalHelper.MODAL.USER_ERROR, new androidx.lifecycle.f_2(this.fragment, 7), null, null, 52);
                        return;
                    }
                    case "no_vpn_error":
                    case "billing_unavailable": {
                        LoginFragment loginFragment = this.fragment;
                        Context context = loginFragment.requireContext();
                        ModalHelper.show(context, ModalHelper.MODAL.MISSING_SUBSCRIPTION, new LoginFragment$showMissingSubscriptionModal$1(0, loginFragment.getViewModel(), LoginViewModel.class, "refreshWebControlUri", "refreshWebControlUri()V", 0), null, null, 52);
                        return;
                    }
                    case "error_subscription_linking_failed":
                        this.fragment.showErrorDialog(R.string.error_subscription_linking_failure);
                        return;
                    case "error_no_such_account":
                        this.fragment.showErrorMessage(R.string.error_no_such_account);
                        return;
                    // Besides showing the modal, this case clears both the password and the
                    // username field.
                    case "no_subscription": {
                        Context context = this.fragment.requireContext();
                        ModalHelper.show(context, ModalHelper.MODAL.MISSING_MOBILE_SUBSCRIPTION, new k8.a_2(2), null, null, 52);
                        ((FragmentLoginBinding) this.fragment.binding).passwordInput.getEditText().setText(null);
                        ((FragmentLoginBinding) this.fragment.binding).usernameInput.getEditText().setText(null);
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
                    default:
                        break;
                }
            }
            // With no data, the plain unknown-error text is shown. Otherwise the data's text is
            // the format argument: data whose toString is "500" puts "500" into the with-code
            // string, shown as a long notification.
            if (dataText == null) {
                this.fragment.showErrorMessage(R.string.error_login_unknown);
                return;
            }
            String string = this.fragment.getString(R.string.error_login_unknown_with_code, dataText);
            LoginFragment loginFragment2 = this.fragment;
            NotificationDuration notificationDuration = NotificationDuration.LENGTH_LONG;
            View view = loginFragment2.getView();
            // With no view the notification is dropped, and no other feedback is given.
            if (view == null) {
                return;
            }
            loginFragment2.getNotificationHelper().show(view, string, notificationDuration);
        } else if (ordinal == 2) {
            // In progress: show the current sign-in step
            AccountManager.SignInProgressState signingInProgressState = data instanceof AccountManager.SignInProgressState ? (AccountManager.SignInProgressState) data : null;
            FragmentExtensionsKt.hideKeyboard(this.fragment);
            // A null or non-SignInProgressState data gives -1 and keeps the default logging-in
            // text. Mapped values 1 to 4 pick a text, and any other value throws.
            int i = signingInProgressState == null ? -1 : LoginFragment.WhenMappings.$SwitchMap$com$rallerex$vyprvpn$app$common$Status[signingInProgressState.ordinal()];
            int textRes = R.string.loggin_in;
            // Index 4 also keeps the default text, the same as a missing state.
            if (i != -1) {
                if (i == 1) {
                    textRes = R.string.setting_up_account;
                } else if (i == 2) {
                    textRes = R.string.subscribing;
                } else if (i == 3) {
                    textRes = R.string.synchronizing;
                } else if (i != 4) {
                    throw new NoWhenBranchMatchedException();
                }
            }
            AppDialogs.showProgressDialog(AppDialogs.INSTANCE, this.fragment.requireActivity(), textRes, 120);
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }
}
