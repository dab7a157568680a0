package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;

/**
 * Tells the user that per app changes take effect on the next connection (written from its caller,
 * SettingsPerAppActivity's Up button while connected). OK closes the activity.
 */
public class PerAppNotifyDialog extends VyprDialogFragment {

    public static PerAppNotifyDialog newInstance() {
        return new PerAppNotifyDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.settings_per_app_title));
        builder.setMessage(getString(R.string.per_app_notify_change_effect_message));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        return builder.create();
    }
}
