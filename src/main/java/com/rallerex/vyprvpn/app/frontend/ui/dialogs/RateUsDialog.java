package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rallerex.vyprvpn.app.R;

/**
 * Asks once at start for a store rating (written from its callers, ActivityMain and
 * StartupPromptHelper): Rate opens the app's store page.
 */
public class RateUsDialog extends DialogFragment {
    public static final String TAG = "RateUsDialog";

    public static RateUsDialog newInstance() {
        return new RateUsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_us_dialog_title)
                .setMessage(R.string.rate_us_dialog_content)
                .setPositiveButton(R.string.rate_us_dialog_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + getActivity().getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // No store app available to handle the link; nothing to open.
                        }
                    }
                })
                .setNegativeButton(R.string.not_now, null)
                .create();
    }
}
