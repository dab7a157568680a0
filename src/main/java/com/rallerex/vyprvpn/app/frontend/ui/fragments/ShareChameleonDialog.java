package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;

/**
 * Feedback prompt shown one wait period after a recorded start time. Yes and No both opt out for
 * good; Remind and Back restart the wait.
 */
public class ShareChameleonDialog extends DialogFragment {
    /**
     * 60 * 60 * 1000 ms is one hour; times 24 gives 86,400,000 ms, one day.
     */
    private static final long WAIT_PERIOD = (long) (60 * 60 * 1000) * 24;

    /**
     * Checks whether the dialogue has to be displayed.
     * This is the case if a start time is set, the user has not opted out
     * and the wait period has passed since the start time.
     */
    public static boolean hasToBeShown(Context context) {
        UserSettingsWrapper settings = UserSettingsWrapper.getInstance(context);
        long startedAt = settings.getChameleonStartTime();
        // 0 means no start time has been set
        return startedAt != 0
                && !settings.getChameleonNoShowAgain()
                && System.currentTimeMillis() - startedAt >= WAIT_PERIOD;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_chameleon_title)
                .setMessage(R.string.share_chameleon_message)
                .setPositiveButton(R.string.share_chameleon_yes_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User wants to fill survey, get out of dialog and open link in a browser
                        UserSettingsWrapper.getInstance(getActivity()).setChameleonNoShowAgain();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The app version string is inserted into the query of the feedback link.
                        String link = String.format ("http://www.survey.example/beta/chameleon-protocol-feedback?utm_source=vyprvpn-android-%s&utm_medium=application&utm_campaign=Chameleon_Survey", Utils.getAppVersion(getActivity(),
                                true));
                        intent.setData(Uri.parse(link));
                        getActivity().startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.share_chameleon_no_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User has declined
                        UserSettingsWrapper.getInstance(getActivity()).setChameleonNoShowAgain();
                    }
                })
                .setNeutralButton(R.string.share_chameleon_remind_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User wants to be reminded later, reset this dialog
                        UserSettingsWrapper.getInstance(getActivity()).setChameleonStartTime(System.currentTimeMillis());
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back counts as "remind later". It is handled here, so the dialog must be
                        // dismissed by hand.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // User has cancelled, remind later: reset this dialog
                            UserSettingsWrapper.getInstance(getActivity()).setChameleonStartTime(System.currentTimeMillis());
                            dialog.dismiss();
                        }
                        // Returning true consumes every key, Back included, so the default cancel
                        // never runs and other keys are ignored.
                        return true;
                    }
                })
        ;


        Dialog dialog = builder.create();
        // Outside touches are disabled, so every way out records a choice: a button or Back.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
