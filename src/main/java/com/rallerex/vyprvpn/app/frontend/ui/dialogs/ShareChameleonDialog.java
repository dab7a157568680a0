/*
 * Decides when to ask the user for feedback on the Chameleon protocol and shows that request as an
 * alert dialog. hasToBeShown is true only when a start time has been recorded, the user has not
 * opted out, and a full day has passed since that time. Yes and No both set the no-show-again
 * flag, and Yes also opens a feedback page with the app version in its query string. Remind later
 * and Back reset the start time, so another full day must pass.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;

public class ShareChameleonDialog extends VyprDialogFragment {

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long WAIT_PERIOD = 24 * 3600 * 1000;   // time to wait between notifications

    /**
     * The context argument is not used; settings come from the application singleton. A start time
     * of 0 means none was recorded and the dialog stays hidden; e.g. a start 25 hours ago with no
     * opt-out gives true.
     */
    public static boolean hasToBeShown(Context context) {
        UserSettingsWrapper settings = VpnApplication.getInstance().getUserSettingsWrapper();
        long startedAt = settings.getChameleonStartTime();
        return (startedAt != 0 && !settings.getChameleonNoShowAgain())
               && (System.currentTimeMillis() - startedAt >= WAIT_PERIOD);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.share_chameleon_title))
               .setMessage(R.string.share_chameleon_message)
               .setPositiveButton(R.string.share_chameleon_yes_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        VpnApplication.getInstance().getUserSettingsWrapper().setChameleonNoShowAgain();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The app version is placed into the utm_source value of the feedback
                        // link.
                        String link = String.format("http://www.vendor.example/beta/chameleon-protocol-feedback?" +
                                                    "utm_source=vyprvpn-android-%s&" +
                                                    "utm_medium=application&" +
                                                    "utm_campaign=Chameleon_Survey",
                                                    Utils.getAppVersion(getActivity(), true, true));
                        intent.setData(Uri.parse(link));
                        getActivity().startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.share_chameleon_no_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        VpnApplication.getInstance().getUserSettingsWrapper().setChameleonNoShowAgain();
                    }
                })
                .setNeutralButton(R.string.share_chameleon_remind_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Restarting the timer postpones the next prompt by WAIT_PERIOD instead of
                        // opting out.
                        VpnApplication.getInstance().getUserSettingsWrapper().setChameleonStartTime(System.currentTimeMillis());
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back acts like remind later: it restarts the timer and then dismisses.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            VpnApplication.getInstance().getUserSettingsWrapper().setChameleonStartTime(System.currentTimeMillis());
                            dialog.dismiss();
                        }
                        // Returning true consumes every key event, so Back closes the dialog only
                        // through the dismiss above.
                        return true;
                    }
        });
        Dialog dialog = builder.create();
        // Touches outside do not close the dialog, so it ends only through a button or Back, and
        // each of those updates the settings.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
