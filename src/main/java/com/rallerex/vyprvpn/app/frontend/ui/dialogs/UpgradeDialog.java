/*
 * Builds a fixed two-button alert. The positive button starts SettingsUpgradeActivity from the
 * hosting activity, and the negative button has no listener, so it only dismisses. The dialog
 * takes no arguments, so every instance is identical.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;

import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsUpgradeActivity;
import com.rallerex.vyprvpn.app.R;

/**
 * Offers the upgrade once at start (written from its callers, ActivityMain and
 * StartupPromptHelper): Upgrade opens the upgrade screen.
 */
public class UpgradeDialog extends DialogFragment {
    public static final String TAG = "UpgradeDialog";

    public static UpgradeDialog newInstance() {
        return new UpgradeDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.upgrade_dialog_title)
                .setMessage(R.string.upgrade_dialog_content)
                .setPositiveButton(R.string.upgrade_dialog_upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the upgrade settings screen with an explicit intent from the
                        // fragment. The alert closes by itself after the button press, as alert
                        // dialog buttons do.
                        startActivity(new Intent(getActivity(), SettingsUpgradeActivity.class));
                    }
                })
                .setNegativeButton(R.string.not_now, null)
                .create();
    }
}
