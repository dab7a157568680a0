/*
 * Shows a dialog for an account that is already confirmed, offering to log in or to sign out.
 * Logging in only broadcasts a session update when the stored session is valid; signing out logs
 * out, broadcasts the update and dismisses.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;

public class AccountAlreadyConfirmedDialog extends VyprDialogFragment {
    public static final String FRAGMENT_TAG = "AccAlreadyConfirmedDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.account_confirmed_dialog_message)
            .setPositiveButton(R.string.account_confirmed_dialog_log_in, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // With an invalid session nothing is broadcast, yet the dialog still closes,
                    // since AlertDialog buttons dismiss it after their handler returns.
                    if (getUserSettingsWrapper().isSessionValid()) {
                        getBusinessLogic().getBusinessLogicUi().sendUserSessionUpdateBroadcast();
                    }
                }
            })
            .setNegativeButton(R.string.account_confirmed_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Sign out.
                    getBusinessLogic().getBusinessLogicUi().logOut();
                    getBusinessLogic().getBusinessLogicUi().sendUserSessionUpdateBroadcast();
                    dismiss();
                }
            });
        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // Touches outside the dialog do not close it, so the user has to pick a button or use the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
