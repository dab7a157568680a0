/*
 * Tells the user that content was blocked. Block only closes the dialog. Proceed opens the blocked
 * address with a VIEW intent when one was given. Every way of closing, whether a button, back or a
 * touch outside, reaches onDismiss, which finishes the host activity.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rallerex.vyprvpn.app.R;

/**
 * Tells the user that content was blocked (written from its caller, ContentBlockingActivity, which
 * shows only this dialog): Block keeps it blocked, Proceed opens it anyway. Either way the host
 * activity finishes with the dialog.
 */
public class ContentBlockingDialog extends DialogFragment {

    /**
     * Argument key under which newInstance stores the blocked address so onCreateDialog can read
     * it.
     */
    private static final String ARG_URI = "uri_blocking";

    public static ContentBlockingDialog newInstance(String contentBlocked) {
        ContentBlockingDialog dialog = new ContentBlockingDialog();
        Bundle args = new Bundle();
        args.putString(ARG_URI, contentBlocked);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This may be null when newInstance was given null.
        final String uri = getArguments().getString(ARG_URI);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.content_block_title)
                .setMessage(getString(R.string.content_block_text) + (uri != null ? "\n" + uri : ""))
                .setPositiveButton(R.string.content_block_block, null)
                .setNegativeButton(R.string.content_block_proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no address, Proceed only closes the dialog.
                        if (uri != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The dialog may already be detached from its activity; in that case there is nothing to
        // finish.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
