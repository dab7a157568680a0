/*
 * Builds the About page from its layout, fills in the version name and opens the licence page when
 * the licences bar is tapped.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;

/**
 * About page: the app version and the licences.
 */
public class SettingsAboutActivity extends SettingsDrillDownActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which only find views once the layout is
        // set.
        setContentView(R.layout.activity_settings_about);

        TextView version = (TextView) findViewById(R.id.settings_about_version);
        version.setText(DeviceUtils.getVersionName(this, false));

        findViewById(R.id.settings_about_licenses_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without flags, so Back from the licence page returns here.
                startActivity(new Intent(SettingsAboutActivity.this, SettingsLicenseActivity.class));
            }
        });
    }
}
