/*
 * Shows a page whose download button opens a fixed URL through DeviceUtils.openUrl, with this
 * activity as the context.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.os.Bundle;
import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;

/**
 * Activity that links to the download page of another app.
 */
public class SettingsMoreAppsActivity extends SettingsDrillDownActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_moreapps);

        findViewById(R.id.settings_moreapps_download_cyphr_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The URL is a literal here, while the help-improve page reads its URL from string
                // resources.
                DeviceUtils.openUrl("https://www.download.example/ ", SettingsMoreAppsActivity.this);
            }
        });
    }
}
