/*
 * Shows the help-improve settings page: one bar opens the UserVoice forum and the other opens a
 * beta URL, taken from string resources, through DeviceUtils.openUrl. The beta bar is kept in a
 * field so that the hideSections override can hide it.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.os.Bundle;
import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;
import com.uservoice.uservoicesdk.UserVoice;

/**
 * Activity that displays Help Improve VyprVpn related information.
 */
public class SettingsHelpImproveVyprActivity extends SettingsDrillDownActivity {

    // Bars which may be hidden
    private View betaBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_helpimprovevypr);

        findViewById(R.id.settings_helpimprove_feature_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserVoice.launchForum(SettingsHelpImproveVyprActivity.this);
            }
        });

        // Kept as a field because hideSections uses it, so hideSections must only run after
        // onCreate has assigned it.
        betaBar = findViewById(R.id.settings_helpimprove_beta_bar);
        betaBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DeviceUtils.openUrl(getString(R.string.settings_helpimprove_beta_url),
                        SettingsHelpImproveVyprActivity.this);
            }
        });

    }

    @Override
    protected final void hideSections() {
        // The base behaviour runs first, then the beta bar is also removed from the layout with
        // GONE, so it takes no space.
        super.hideSections();
        betaBar.setVisibility(View.GONE);
    }
}
