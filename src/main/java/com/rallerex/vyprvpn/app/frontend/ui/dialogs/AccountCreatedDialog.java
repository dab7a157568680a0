package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rallerex.vyprvpn.app.R;

/**
 * Shown on the first connection of an account created on this device (written from its caller,
 * ActivityMain).
 */
public class AccountCreatedDialog extends DialogFragment {
    public static final String TAG = "AccountCreatedDialog";

    public static AccountCreatedDialog newInstance() {
        return new AccountCreatedDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.account_created_dialog_title)
                .setMessage(R.string.account_created_dialog_content)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
