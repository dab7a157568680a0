package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;

/**
 * Asks before quitting (written from its caller, ActivityMain's quit menu item, which quits at once
 * when the dialog was turned off): quitting does what that menu item does without it. The box
 * turns the dialog off ("quit_the_app_show_dialog").
 */
public class QuitAppDialog extends DialogFragment {

    public static QuitAppDialog newInstance() {
        return new QuitAppDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CheckBox dontShow = new CheckBox(getActivity());
        dontShow.setText(R.string.quit_app_dialog_dont_show);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.quit_app_dialog_title)
                .setMessage(R.string.quit_app_dialog_content)
                .setView(dontShow)
                .setPositiveButton(R.string.menu_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dontShow.isChecked()) {
                            VpnApplication.getInstance().settings.prefs.putBoolean("quit_the_app_show_dialog", false);
                        }
                        getActivity().finish();
                        VpnApplication.getInstance().services.controller.shutdown();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
