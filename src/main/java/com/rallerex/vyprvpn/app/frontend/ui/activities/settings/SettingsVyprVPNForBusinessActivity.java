/*
 * Shows an information screen with one learn-more button, which opens a web address from a string
 * resource through DeviceUtils.openUrl. The listener is attached in onCreate after the layout is
 * set.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.os.Bundle;
import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;

public class SettingsVyprVPNForBusinessActivity extends SettingsDrillDownActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_vyprforbusiness);

        findViewById(R.id.activity_settings_vyprforbusiness_learnmore_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is fetched from resources on each click, so it follows the current
                // locale configuration.
                DeviceUtils.openUrl(getString(R.string.settings_vyprforbusiness_learn_more_url),
                        SettingsVyprVPNForBusinessActivity.this);
            }
        });
    }
}
