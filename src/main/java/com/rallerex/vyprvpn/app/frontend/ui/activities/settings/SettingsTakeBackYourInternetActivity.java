/*
 * Shows a static information screen whose single learn-more button opens a web address taken from
 * a string resource. The listener is attached in onCreate after the layout is set.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.os.Bundle;
import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;

public class SettingsTakeBackYourInternetActivity extends SettingsDrillDownActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_takebackyournet);

        findViewById(R.id.settings_tbyi_learnmorebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read from resources on each click, so it follows the current
                // locale configuration.
                DeviceUtils.openUrl(getString(R.string.settings_tbyi_visitsite_url), SettingsTakeBackYourInternetActivity.this);
            }
        });
    }
}
