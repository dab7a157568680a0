/*
 * Lets the user turn the kill switch on or off. onResume copies the saved setting into the switch
 * and only then registers the activity as its listener. On each user toggle, onCheckedChanged
 * saves the new value and calls enableKillSwitch or disableKillSwitch on the VPN controller.
 * Enabling also sets the protocol index to 2. While the connection state is anything but
 * DISCONNECTED, and notifications are not suppressed, a notice is shown over the parent layout.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.VpnConstants;

/**
 * Allows a user to set preferences for the Kill Switch feature.
 */
public class SettingsKillSwitchActivity extends SettingsDrillDownActivity
        implements CompoundButton.OnCheckedChangeListener {
    // Switch for enabling/disabling Kill Switch
    private SwitchCompat killSwitchCheckBox;
    // The main parent layout
    private View parentLayout;

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_kill_switch);
        // Set ActionBar name
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.kill_switch_activity_header);
        }

        parentLayout = findViewById(R.id.parentLayout);
        killSwitchCheckBox = (SwitchCompat) findViewById(R.id.settings_kill_switch_checkbox);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only this switch is handled; a callback from any other button changes nothing.
        if (buttonView == killSwitchCheckBox) {
            VpnApplication.getInstance().appSettings.setKillSwitchEnabled(isChecked);
            if (isChecked) {
                // Only the enable path changes the protocol index, and it does so before the
                // controller enables the kill switch. Disabling leaves the protocol as it is.
                VpnApplication.getInstance().appSettings.setProtocolIndex(2);
                VpnApplication.getInstance().backend.vpnController.enableKillSwitch();
            } else {
                VpnApplication.getInstance().backend.vpnController.disableKillSwitch();
            }
            // The notice appears in every connection state except DISCONNECTED, and only when
            // isNotificationSuppressed returns false.
            if (VpnApplication.getInstance().backend.connectionInfo.connectionState != VpnConstants.ConnectionState.DISCONNECTED
                    && !isNotificationSuppressed()) {
                showNotification(parentLayout, R.string.kill_switch_notification);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set the checkbox state appropriately
        killSwitchCheckBox.setOnCheckedChangeListener(null);
        killSwitchCheckBox.setChecked(VpnApplication.getInstance().appSettings.isKillSwitchEnabled());
        killSwitchCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
