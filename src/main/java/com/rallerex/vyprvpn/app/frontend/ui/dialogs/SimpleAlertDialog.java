/*
 * Stores an optional title and the message as string arguments and reads them back when the dialog
 * is built. Both one-argument factories end in the two-argument newInstance.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Alert with an optional title, a message and an OK button that closes it.
 */
public class SimpleAlertDialog extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    public static SimpleAlertDialog newInstance(String message) {
        // Passes a null title, which onCreateDialog treats as no title.
        return newInstance(null, message);
    }

    public static SimpleAlertDialog newInstance(String title, String message) {
        SimpleAlertDialog dialog = new SimpleAlertDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Same result as the one-argument newInstance.
     */
    public static SimpleAlertDialog create(String message) {
        return newInstance(message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, null);
        String title = getArguments().getString(ARG_TITLE);
        // A null title leaves the builder's title unset, so the dialog shows only the message and
        // the OK button.
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
