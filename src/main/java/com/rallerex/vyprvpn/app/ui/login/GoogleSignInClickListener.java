/*
 * Click handler that starts Google sign-in by handing the fragment's host activity to the login
 * view model.
 */
package com.rallerex.vyprvpn.app.ui.login;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class GoogleSignInClickListener implements View.OnClickListener {

    public final LoginFragment fragment;

    public GoogleSignInClickListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View view) {
        LoginViewModel viewModel = this.fragment.getViewModel();
        // requireActivity throws IllegalStateException when the fragment is not attached, so a
        // click after detach fails here instead of passing null.
        FragmentActivity requireActivity = this.fragment.requireActivity();
        viewModel.signInWithGoogle(requireActivity);
    }
}
