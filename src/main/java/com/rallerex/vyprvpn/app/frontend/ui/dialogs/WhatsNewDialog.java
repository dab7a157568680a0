package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rallerex.vyprvpn.app.R;

/**
 * What is new in this version, shown once at start (written from its callers, ActivityMain and
 * StartupPromptHelper).
 */
public class WhatsNewDialog extends DialogFragment {
    public static final String TAG = "WhatsNewDialog";

    public static WhatsNewDialog newInstance() {
        return new WhatsNewDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.whats_new_dialog_title)
                .setMessage(R.string.whats_new_dialog_content)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
