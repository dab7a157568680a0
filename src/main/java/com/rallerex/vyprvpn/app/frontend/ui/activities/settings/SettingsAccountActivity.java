/*
 * Shows the signed-in user name on the account page and opens the upgrade page when its bar is
 * tapped.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;

/**
 * Account page: the signed-in user name and the way to the upgrade page.
 */
public class SettingsAccountActivity extends SettingsDrillDownActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_account);

        TextView username = (TextView) findViewById(R.id.settings_account_username);
        // Read once in onCreate from the app settings, so a name change while the page is open is
        // not shown until the page is created again.
        username.setText(VpnApplication.getInstance().appSettings.getUsername());

        findViewById(R.id.settings_account_upgrade_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without flags, so Back from the upgrade page returns here.
                startActivity(new Intent(SettingsAccountActivity.this, SettingsUpgradeActivity.class));
            }
        });
    }
}
