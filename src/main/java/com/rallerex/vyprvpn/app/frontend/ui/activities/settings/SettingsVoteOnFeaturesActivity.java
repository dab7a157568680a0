/*
 * Builds a poll web view for the production environment with a fixed poll set id and adds it to
 * the settings container of this screen's layout.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.os.Bundle;
import android.view.ViewGroup;

import com.rallerex.vyprvpn.app.R;
import com.elnenex.webviewsdk.PolarEnvironment;
import com.elnenex.webviewsdk.PolarWebView;
import com.elnenex.webviewsdk.PolarWebViewBuilder;

public class SettingsVoteOnFeaturesActivity extends SettingsDrillDownActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_voteonfeatures);

        PolarWebView polarWebViewWithSinglePoll = new PolarWebViewBuilder(this, "POLAR_SITE_ID_PLACEHOLDER", PolarEnvironment.PRODUCTION)
                .withPollSetId(4906)
                .build();

        // setContentView must run first so that this container can be found in
        // activity_settings_voteonfeatures.
        ViewGroup container = (ViewGroup) findViewById(R.id.settings_container);
        container.addView(polarWebViewWithSinglePoll);
    }
}
