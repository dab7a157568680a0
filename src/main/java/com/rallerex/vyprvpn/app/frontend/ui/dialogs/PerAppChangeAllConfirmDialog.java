/*
 * Confirms applying one per-app setting to every app. The setting travels as its enum ordinal in
 * the arguments. OK writes it to every app's entry through the database wrapper and then has the
 * host SettingsPerAppActivity react to the change. Cancel only dismisses.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants.PerAppSetting;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsPerAppActivity;

/**
 * Confirms applying a per app setting to every app (written from its caller, the change-all path of
 * PerAppChangeSettingDialog). OK stores it for all apps and reacts as the single-app path does.
 */
public class PerAppChangeAllConfirmDialog extends VyprDialogFragment {

    public static final String APP_PER_APP_SETTING = "AppPerAppSetting";

    public static PerAppChangeAllConfirmDialog newInstance(PerAppSetting setting) {
        PerAppChangeAllConfirmDialog dialog = new PerAppChangeAllConfirmDialog();
        Bundle args = new Bundle();
        // Only the ordinal is stored, so PerAppSetting.getValue must map it back to the same
        // constant when the dialog is rebuilt.
        args.putInt(APP_PER_APP_SETTING, setting.ordinal());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final PerAppSetting setting = PerAppSetting.getValue(getArguments().getInt(APP_PER_APP_SETTING));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.settings_per_app_menu_change_all));
        builder.setMessage(getString(R.string.per_app_change_all_confirm_message));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only OK writes to the database. The following cast requires the host activity to
                // be a SettingsPerAppActivity.
                getDatabaseWrapper().updateAllPerAppSettings(setting);
                ((SettingsPerAppActivity) getActivity()).reactIfFirstSettingChange();
                dismiss();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }
}
