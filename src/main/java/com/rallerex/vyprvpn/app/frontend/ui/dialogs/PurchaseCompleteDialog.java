/*
 * Builds a plain alert from a fixed title and message. It takes no arguments, so newInstance is
 * only a constructor call and every instance looks the same.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rallerex.vyprvpn.app.R;

/**
 * Confirms a completed purchase (written from its caller, ActivityMain).
 */
public class PurchaseCompleteDialog extends DialogFragment {
    public static final String TAG = "PurchaseCompleteDialog";

    public static PurchaseCompleteDialog newInstance() {
        return new PurchaseCompleteDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // OK has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.purchase_complete_dialog_title)
                .setMessage(R.string.purchase_complete_dialog_content)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
