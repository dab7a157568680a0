package com.rallerex.vyprvpn.app.frontend.ui.activities.login;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.rallerex.vyprvpn.app.frontend.ui.dialogs.RequestPasswordDialogFragment;

/**
 * Screen without a view of its own that asks for the password again (don't-save-password mode):
 * it shows RequestPasswordDialogFragment, which finishes it. UserSettingsWrapper.getPassword
 * starts it from outside the app with "ShownOutsideApp" set.
 */
public class RequestPasswordActivity extends FragmentActivity {

    private static final String DIALOG_TAG = "RequestPasswordDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentByTag(DIALOG_TAG) == null) {
            boolean shownOutsideApp = getIntent().getBooleanExtra(
                    RequestPasswordDialogFragment.SHOWING_OUTSIDE_APP, false);
            RequestPasswordDialogFragment.newInstance(shownOutsideApp)
                    .show(getSupportFragmentManager(), DIALOG_TAG);
        }
    }
}
