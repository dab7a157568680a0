/*
 * Shows a dialog that lets the user pick one of three per-app VPN behaviours, either for one app
 * or for the global default. The mode depends on whether the fragment has arguments:
 * newAppInstance supplies the app name, package and setting ordinal, while newChangeAllInstance
 * supplies none. onCreateDialog seeds currentSetting and checks the matching radio. Each option's
 * listeners then keep exactly one radio checked and overwrite currentSetting. On OK, single-app
 * mode writes the setting for the package and notifies the hosting SettingsPerAppActivity.
 * Change-all mode, or single-app mode with the apply-to-all box ticked, passes currentSetting to
 * PerAppChangeAllConfirmDialog instead of saving it.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.AppConstants.PerAppSetting;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsPerAppActivity;

/**
 * Change the per app setting dialog.
 */
public class PerAppChangeSettingDialog extends VyprDialogFragment {

    public static final String FRAGMENT_TAG = "PerAppChangeSettingDialog";

    /**
     * Bundle keys written by newAppInstance and read back in onCreateDialog; only the single-app
     * path ever sets them.
     */
    public static final String APP_NAME = "AppName";
    public static final String APP_PACKAGE_NAME = "AppPackageName";
    /**
     * The setting travels as its enum ordinal and is turned back into a constant with
     * PerAppSetting.getValue.
     */
    public static final String APP_PER_APP_SETTING = "AppPerAppSetting";

    private Dialog dialog;
    private boolean changeAll; // if true, the change will change the whole global setting
    private String appName;
    private String packageName;
    /**
     * Starts from the argument or the global default and is overwritten by every option click, so
     * OK applies the option clicked last.
     */
    private AppConstants.PerAppSetting currentSetting;

    private CheckBox applyAllCheckbox;
    private View customView;
    private RelativeLayout applyAllCheckboxLayout;
    private RadioButton defaultRadio;
    private RadioButton autoConnectRadio;
    private RadioButton bypassRadio;
    private RelativeLayout defaultBar;
    private RelativeLayout autoConnectBar;
    private RelativeLayout bypassBar;

    /**
     * Creates a new dialog for a specific, individual app.
     *
     * @param appName            app name
     * @param appPackageName     app package name
     * @param appPerAppSetting   app per app setting
     */
    public static PerAppChangeSettingDialog newAppInstance(String appName, String appPackageName, PerAppSetting appPerAppSetting) {
        PerAppChangeSettingDialog dialog = new PerAppChangeSettingDialog();
        Bundle args = new Bundle();
        args.putString(APP_NAME, appName);
        args.putString(APP_PACKAGE_NAME, appPackageName);
        // A null appPerAppSetting throws NullPointerException here, because ordinal() is called on
        // it.
        args.putInt(APP_PER_APP_SETTING, appPerAppSetting.ordinal());
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Creates a new dialog for changing the global default setting.
     */
    public static PerAppChangeSettingDialog newChangeAllInstance() {
        // No arguments are set, and that absence is what onCreateDialog uses to enter change-all
        // mode; giving this instance any Bundle would switch it to single-app mode.
        PerAppChangeSettingDialog dialog = new PerAppChangeSettingDialog();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // inflate custom view and set as dialog content
        customView = getActivity().getLayoutInflater().inflate(R.layout.per_app_setting_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // set the apply all checkbox
        applyAllCheckbox = (CheckBox) customView.findViewById(R.id.per_app_setting_apply_to_all_checkbox);
        applyAllCheckboxLayout = (RelativeLayout) customView.findViewById(R.id.per_app_setting_apply_to_all_layout);

        // In normal app mode, the arguments will contain an appname. Otherwise arguments is null and we know the change all
        // option was clicked.
        if(getArguments() != null) {
            // packageName is the key later passed to updatePerAppSetting, so it must identify the
            // app whose row was tapped.
            appName = getArguments().getString(APP_NAME);
            packageName = getArguments().getString(APP_PACKAGE_NAME);
            currentSetting = PerAppSetting.getValue(getArguments().getInt(APP_PER_APP_SETTING));
            changeAll = false;
        } else {
            // Change-all mode starts from the stored global default rather than any app's value.
            currentSetting = getUserSettingsWrapper().getPerAppSettingDefault();
            changeAll = true;
        }

        // set title to be the app name, or for change all, show the change all info text and hide the checkbox.
        if(!changeAll) {
            builder.setTitle(appName);
        } else {
            builder.setTitle(getString(R.string.settings_per_app_menu_change_all));
            customView.findViewById(R.id.per_app_change_all_info).setVisibility(View.VISIBLE);
            applyAllCheckboxLayout.setVisibility(View.GONE);
        }
        builder.setView(customView);

        defaultRadio = (RadioButton) customView.findViewById(R.id.per_app_default_radio);
        autoConnectRadio = (RadioButton) customView.findViewById(R.id.per_app_auto_connect_radio);
        bypassRadio = (RadioButton) customView.findViewById(R.id.per_app_bypass_radio);
        defaultBar = (RelativeLayout) customView.findViewById(R.id.per_app_default_setting_bar);
        autoConnectBar = (RelativeLayout) customView.findViewById(R.id.per_app_auto_connect_setting_bar);
        bypassBar = (RelativeLayout) customView.findViewById(R.id.per_app_bypass_setting_bar);

        // In single-app mode, ticking the box sets changeAll to true so OK routes the choice
        // through the change-all confirmation instead of saving it for this app, and unticking
        // restores the single-app save; in change-all mode the box is hidden, so changeAll stays
        // true.
        applyAllCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeAll = isChecked;
            }
        });

        // Set the previous setting on the selection indicators
        if(currentSetting == PerAppSetting.DEFAULT) {
            defaultRadio.setChecked(true);
        }
        else if( currentSetting == PerAppSetting.AUTO_CONNECT) {
            autoConnectRadio.setChecked(true);
        }
        else if( currentSetting == PerAppSetting.BYPASS_VPN) {
            bypassRadio.setChecked(true);
        }

        // Each option listener sets all three radios explicitly so only one stays checked. It is
        // attached to both the radio and its bar, so tapping anywhere on the row selects the
        // option. A starting value that matches none of the three constants leaves every radio
        // unchecked until one is clicked.
        View.OnClickListener defaultClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultRadio.setChecked(true);
                autoConnectRadio.setChecked(false);
                bypassRadio.setChecked(false);
                currentSetting = PerAppSetting.DEFAULT;
            }
        };

        defaultRadio.setOnClickListener(defaultClickListener);
        defaultBar.setOnClickListener(defaultClickListener);

        View.OnClickListener autoConnectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultRadio.setChecked(false);
                autoConnectRadio.setChecked(true);
                bypassRadio.setChecked(false);
                currentSetting = PerAppSetting.AUTO_CONNECT;
                // Only the auto-connect and bypass choices report an analytics action and a user
                // event, and they do so on click, even if the dialog is later cancelled; choosing
                // default reports nothing.
                PerAppChangeSettingDialog.getBusinessLogic().getBusinessLogicUi().sendGenericMixPanelAction(
                        "connection per app", "Automatic Connect");
                getUserSettingsWrapper().addApptentiveEvent("user_perapp_automatic");
            }
        };
        autoConnectBar.setOnClickListener(autoConnectClickListener);
        autoConnectRadio.setOnClickListener(autoConnectClickListener);

        View.OnClickListener bypassClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultRadio.setChecked(false);
                autoConnectRadio.setChecked(false);
                bypassRadio.setChecked(true);
                currentSetting = PerAppSetting.BYPASS_VPN;
                PerAppChangeSettingDialog.getBusinessLogic().getBusinessLogicUi().sendGenericMixPanelAction(
                        "connection per app", "Bypass VPN");
                getUserSettingsWrapper().addApptentiveEvent("user_perapp_bypass");
            }
        };

        // Only enable the bypass option when the OS api will support it. Otherwise, hide it.
        if(Build.VERSION.SDK_INT < 21) {
            // Below API 21 the bypass row is hidden and its listeners are never attached, so
            // clicks cannot select BYPASS_VPN; a starting value of BYPASS_VPN still stays in
            // currentSetting and is saved on OK unless another option is clicked.
            bypassBar.setVisibility(View.GONE);
        } else {
            bypassBar.setOnClickListener(bypassClickListener);
            bypassRadio.setOnClickListener(bypassClickListener);
        }


        // ok button
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                // change all setting
                if(changeAll) {
                    // Nothing is written here; the confirmation dialog receives only the chosen
                    // setting, not the package name.
                    PerAppChangeAllConfirmDialog.newInstance(currentSetting).show(getActivity().getSupportFragmentManager(), "PerAppChangeAllConfirmDialog");
                }
                // Change a single app.
                else {
                    // The cast on the next line requires the host activity to be
                    // SettingsPerAppActivity, otherwise it throws ClassCastException after the
                    // setting has already been written.
                    getDatabaseWrapper().updatePerAppSetting(packageName, currentSetting);
                    // only show one time alert if its the first time changing
                    ((SettingsPerAppActivity) getActivity()).reactIfFirstSettingChange();
                }
            }
        });

        // cancel button
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        // Also kept in the dialog field; it is the instance the fragment shows.
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
