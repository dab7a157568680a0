/*
 * Click handler for username and password sign-in: it disables the button, hides the keyboard,
 * reads both fields and passes them to the view model.
 */
package com.rallerex.vyprvpn.app.ui.login;

import android.view.View;

import databinding.FragmentLoginBinding;

import app.ext.FragmentExtensionsKt;

import timber.log.Timber;

public final class SignInClickListener implements View.OnClickListener {

    public final LoginFragment fragment;

    public SignInClickListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View view) {
        ((FragmentLoginBinding) this.fragment.binding).loginButtonSignIn.setEnabled(false);
        FragmentExtensionsKt.hideKeyboard(this.fragment);
        Timber.d("LoginFragment: Logging in");
        LoginViewModel viewModel = this.fragment.getViewModel();
        String username = this.fragment.getUsername();
        String password = String.valueOf(((FragmentLoginBinding) this.fragment.binding).passwordInput.getText());
        // This check has no effect.
        if (username.equals("CrashM3")) {
            password.equals("now");
        }
        viewModel.signIn(username, password);
    }
}
