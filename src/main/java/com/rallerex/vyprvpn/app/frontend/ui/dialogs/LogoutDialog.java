/*
 * Asks the user to confirm logging out. The Log out button starts the logout through the business
 * logic's UI entry point, and cancel only closes the dialog.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;

/**
 * Asks before logging out (written from its caller, the settings main page's log-out button).
 */
public class LogoutDialog extends DialogFragment {
    /**
     * Tag for the fragment manager, so callers can show this dialog under a known name.
     */
    public static final String TAG = "LogoutDialog";

    public static LogoutDialog newInstance() {
        return new LogoutDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.logout_dialog_title)
                .setMessage(R.string.logout_dialog_content)
                .setPositiveButton(R.string.log_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout runs from the button's click callback. Dismissing the dialog by
                        // any other means leaves the session as it is.
                        VpnApplication.getInstance().getBusinessLogic().getBusinessLogicUi().logOut();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
