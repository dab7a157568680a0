/*
 * Shows a login-error dialog whose Try again button starts a fresh login check and keeps the
 * dialog open, swapping the message and buttons for a progress bar. The builder gives Try again an
 * empty handler; onResume then puts a plain click listener straight on the button, which replaces
 * AlertDialog's handling and so stops the automatic dismiss. The other button logs out through the
 * application-wide business logic. isInProgress tells callers whether a retry is running.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;

public class LoginTryAgainDialog extends VyprDialogFragment {
    Button positiveButton, negativeButton;
    ProgressBar progress;
    View message;

    public static LoginTryAgainDialog newInstance() {
        return new LoginTryAgainDialog();
    }

    /**
     * @return true while the given dialog is on screen
     */
    public static boolean isShowing(MaterialDialog dialog) {
        return dialog != null && dialog.isShowing();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // No builder message; the text shown comes from the message view in the inflated layout,
        // which is hidden during a retry.
        builder.setTitle(getString(R.string.login_error_dialog_title))
            .setMessage(null)
            .setPositiveButton(R.string.login_error_dialog_try_again, new DialogInterface.OnClickListener() {
                // Try again button does not dismiss the dialog.
                public void onClick(DialogInterface dialog, int id) {}
            })
            .setNegativeButton(R.string.login_error_dialog_login, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    VpnApplication.getInstance().getBusinessLogic().getBusinessLogicUi().logOut();
                }
            });
        View v = getActivity().getLayoutInflater().inflate(R.layout.login_dialog, null);
        progress = (ProgressBar)v.findViewById(R.id.progressBar);
        message = v.findViewById(R.id.message);
        builder.setView(v);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AlertDialog dialog = (AlertDialog) getDialog();
        // getButton yields the buttons only after the dialog is shown, which has happened by
        // onResume; setting the listener again on each resume replaces the earlier one rather than
        // adding to it.
        positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VpnApplication.getInstance().getBusinessLogic().getBusinessLogicModel().checkLoginDataAfter403Error();
                
                progress.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);
                positiveButton.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            }
        });
    }
    
    public boolean isInProgress() {
        // False before onCreateDialog has run, and true from the first retry tap on, since nothing
        // here hides the progress bar again.
        return progress != null && progress.getVisibility() == View.VISIBLE;
    }
}
