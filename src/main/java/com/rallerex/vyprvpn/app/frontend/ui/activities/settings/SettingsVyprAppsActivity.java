/*
 * Builds a settings screen listing downloads and setup guides for other platforms, where each row
 * or button opens a web page through DeviceUtils.openUrl with this activity as the context. All
 * listeners are attached once in onCreate after the layout is set. Five of the six addresses come
 * from string resources and are read at click time; the beta-community link is written directly in
 * the code.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;

public class SettingsVyprAppsActivity extends SettingsDrillDownActivity {
    static {
        // Runs once at class load, before any inflation, so the vector drawables in this layout
        // can be loaded from resources on older platform versions. The setting is process-wide.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_vyprapps);

        // This is the only link in the file that is not read from resources, so it cannot be
        // changed per locale or build.
        findViewById(R.id.settings_vyprapps_beta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openUrl("https://plus.google.com/communities/100000000000000000002", SettingsVyprAppsActivity.this);
            }
        });
        findViewById(R.id.settings_vyprapps_windows).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Windows, Mac, iOS and router rows each read their own string resource, so
                // every address can be changed without touching code.
                DeviceUtils.openUrl(getString(R.string.settings_vyprapps_windows_url), SettingsVyprAppsActivity.this);
            }
        });
        findViewById(R.id.settings_vyprapps_mac).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openUrl(getString(R.string.settings_vyprapps_mac_url), SettingsVyprAppsActivity.this);
            }
        });
        findViewById(R.id.settings_vyprapps_ios).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openUrl(getString(R.string.settings_vyprapps_ios_url), SettingsVyprAppsActivity.this);
            }
        });
        findViewById(R.id.settings_vyprapps_router).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openUrl(getString(R.string.settings_vyprapps_router_url), SettingsVyprAppsActivity.this);
            }
        });
        findViewById(R.id.settings_vyprapps_viewsetup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openUrl(getString(R.string.settings_vyprapps_setup_url), SettingsVyprAppsActivity.this);
            }
        });
    }
}
