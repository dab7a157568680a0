/*
 * Sets the help layout and wires its visit button to open the rallerex_support_url string address
 * through DeviceUtils.openUrl.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.os.Bundle;
import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;

/**
 * Help page: links to the support site.
 */
public class SettingsHelpActivity extends SettingsDrillDownActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before findViewById, or the lookup below would return null.
        setContentView(R.layout.activity_settings_help);

        findViewById(R.id.settings_help_visit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openUrl(getString(R.string.rallerex_support_url), SettingsHelpActivity.this);
            }
        });
    }
}
