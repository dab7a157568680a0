/*
 * Sets the forum layout and wires its visit button to open the address from the settings_forum_url
 * string through DeviceUtils.openUrl.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.os.Bundle;
import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;

/**
 * Forum page: links to the community forums.
 */
public class SettingsForumActivity extends SettingsDrillDownActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_forum);

        findViewById(R.id.settings_forum_visit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is resolved from resources on each tap, not stored.
                DeviceUtils.openUrl(getString(R.string.settings_forum_url), SettingsForumActivity.this);
            }
        });
    }
}
