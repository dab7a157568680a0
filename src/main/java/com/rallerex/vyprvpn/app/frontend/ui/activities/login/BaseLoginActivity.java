/*
 * Gives sign-in screens a way to hide the soft keyboard from whichever view holds focus.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rallerex.vyprvpn.app.frontend.ui.VyprActivity;

/**
 * Base of the sign-in screen: the keyboard helper that its subclass extends.
 */
public abstract class BaseLoginActivity extends VyprActivity {

    protected void hideKeyboard() {
        View focused = getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is done.
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
