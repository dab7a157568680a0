package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsPerAppActivity;

/**
 * Dialog that allows the user to choose which app options to filter the view by in the Per-App settings activity.
 */
public class PerAppViewDialog extends VyprDialogFragment {

    public static final String FRAGMENT_TAG = "PerAppViewDialog";

    private AlertDialog dialog;
    private View customView;
    private CheckBox defaultCheckbox;
    private CheckBox autoConnectCheckbox;
    private CheckBox bypassCheckbox;
    private View defaultLayout;
    private View autoConnectLayout;
    private View bypassLayout;

    // activity must implement this interface and override to act.
    public interface ChangeAppListViewInterface {
        /**
         * Called once the filter choices have been saved, so the list can be rebuilt.
         */
        void changeAppListView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // inflate custom view and set as dialog content
        customView = getActivity().getLayoutInflater().inflate(R.layout.per_app_view_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.settings_per_app_menu_view));
        builder.setView(customView);

        defaultCheckbox = (CheckBox) customView.findViewById(R.id.per_app_view_option_default_checkbox);
        autoConnectCheckbox = (CheckBox) customView.findViewById(R.id.per_app_view_option_autoconnect_checkbox);
        bypassCheckbox = (CheckBox) customView.findViewById(R.id.per_app_view_option_bypass_checkbox);
        defaultLayout = customView.findViewById(R.id.per_app_view_option_default_layout);
        autoConnectLayout = customView.findViewById(R.id.per_app_view_option_autoconnect_layout);
        bypassLayout = customView.findViewById(R.id.per_app_view_option_bypass_layout);

        // For each option, when you click the name, toggle the checkbox
        defaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultCheckbox.toggle();
            }
        });

        autoConnectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoConnectCheckbox.toggle();
            }
        });

        bypassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bypassCheckbox.toggle();
            }
        });

        // set the checkbox states based on the user shared prefs at dialog preparation time
        defaultCheckbox.setChecked(getUserSettingsWrapper().getPerAppViewShowDefault());
        autoConnectCheckbox.setChecked(getUserSettingsWrapper().getPerAppViewShowAutoConnect());
        // show bypass option only on versions that support this
        if(Build.VERSION.SDK_INT >= 21) {
            bypassLayout.setVisibility(View.VISIBLE);
            bypassCheckbox.setChecked(getUserSettingsWrapper().getPerAppViewShowBypass());
        }

        // cancel button
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            /** Called when the selection is cancelled. */
            public void onClick(DialogInterface dialog, int whichButton) {
                dismiss();
            }
        });

        // positive button
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // stores each value in shared prefs as soon as the dialog is accepted
                getUserSettingsWrapper().setPerAppViewShowDefault(defaultCheckbox.isChecked());
                getUserSettingsWrapper().setPerAppViewShowAutoConnect(autoConnectCheckbox.isChecked());
                getUserSettingsWrapper().setPerAppViewShowBypass(bypassCheckbox.isChecked());
                ((SettingsPerAppActivity) getActivity()).changeAppListView();
                dismiss();
            }
        });

        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
