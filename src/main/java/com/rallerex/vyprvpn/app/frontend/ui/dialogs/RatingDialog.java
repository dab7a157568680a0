package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rallerex.vyprvpn.app.R;

/**
 * Asks for a store rating on the fifth and tenth session (written from its caller, ActivityMain):
 * Rate opens the app's store page.
 */
public class RatingDialog extends DialogFragment {
    public static final String TAG = "RatingDialog";

    public static RatingDialog newInstance() {
        return new RatingDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_us_dialog_title)
                .setMessage(R.string.rate_us_dialog_content)
                .setPositiveButton(R.string.rate_us_dialog_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getActivity().getPackageName())));
                    }
                })
                .setNegativeButton(R.string.not_now, null)
                .create();
    }
}
