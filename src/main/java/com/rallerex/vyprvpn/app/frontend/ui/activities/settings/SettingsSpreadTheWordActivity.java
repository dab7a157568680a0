/*
 * Builds a settings screen whose buttons and text links each open a web page or store listing
 * through DeviceUtils.openUrl, with this activity passed as the context. The click listeners are
 * attached once in onCreate, after the layout is set. onResume then shows or hides the
 * refer-friends section from the current premium flag, so the section follows the account state
 * each time the screen returns to the foreground.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;

public class SettingsSpreadTheWordActivity extends SettingsDrillDownActivity {
    static {
        // A static initializer runs once, when the class is first loaded and before any onCreate
        // inflates the layout. That lets the layout's vector drawables be loaded from resources on
        // older platform versions; the flag is process-wide, not tied to this activity.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_spread_the_word);
        // The refer-friends address comes from a string resource, while the other links are
        // written out here, so only this one can change per locale or build without editing code.
        findViewById(R.id.settings_spreadword_referfriendsbutton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceUtils.openUrl(getString(R.string.settings_spreadtheword_referfriends_url),
                                SettingsSpreadTheWordActivity.this);
                    }
                });
        findViewById(R.id.settings_spreadword_rateapp_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's own listing on the Google Play store so the user can rate it.
                DeviceUtils.openUrl("https://play.google.com/store/apps/details?id=com.rallerex.vyprvpn.app", SettingsSpreadTheWordActivity.this);
            }
        });
        findViewById(R.id.settings_spreadword_gfrogfb_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next six listeners follow the same pattern: each text view opens one fixed
                // social-media page, three for one account and three for another.
                DeviceUtils.openUrl("https://www.facebook.com/examplecompany", SettingsSpreadTheWordActivity.this);
            }
        });
        findViewById(R.id.settings_spreadword_gfrogtwitter_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openUrl("https://twitter.com/Example_Company", SettingsSpreadTheWordActivity.this);
            }
        });
        findViewById(R.id.settings_spreadword_gfroggp_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openUrl("https://plus.google.com/+ExampleCompany/", SettingsSpreadTheWordActivity.this);
            }
        });
        findViewById(R.id.settings_spreadword_vyprfb_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openUrl("https://www.facebook.com/exampleproduct", SettingsSpreadTheWordActivity.this);
            }
        });
        findViewById(R.id.settings_spreadword_vyprtwitter_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openUrl("https://twitter.com/ExampleProduct", SettingsSpreadTheWordActivity.this);
            }
        });
        findViewById(R.id.settings_spreadword_vyprgp_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openUrl("https://plus.google.com/100000000000000000001", SettingsSpreadTheWordActivity.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is evaluated in onResume rather than onCreate so a premium change made while the
        // screen was in the background takes effect on return. Premium accounts get GONE, which
        // also frees the section's layout space; all other accounts see it.
        findViewById(R.id.settings_spreadword_referfriends_section)
                .setVisibility(VpnApplication.getInstance().appSettings.isPremium()
                        ? View.GONE : View.VISIBLE);
    }
}
