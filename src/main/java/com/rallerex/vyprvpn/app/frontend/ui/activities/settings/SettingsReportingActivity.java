/*
 * Shows three switches for reporting preferences and keeps them in step with the shared settings.
 * onCreate finds the switches. onResume first sets each switch from its stored value, then
 * attaches a listener that saves every later toggle; two of the listeners also do extra work after
 * saving.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.analytics.events.AnalyticsEvent;

public class SettingsReportingActivity extends SettingsDrillDownActivity{

    SwitchCompat improveVyprSwitch;
    SwitchCompat crashReportingSwitch;
    SwitchCompat connectionLoggingSwitch;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_advanced);
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(false);
            supportActionBar.setDisplayShowTitleEnabled(true);
        }

        improveVyprSwitch = (SwitchCompat) findViewById(R.id.settings_improvevypr_switch);
        crashReportingSwitch = (SwitchCompat) findViewById(R.id.settings_crashreporting_switch);
        connectionLoggingSwitch = (SwitchCompat) findViewById(R.id.settings_connectionlogging_switch);

    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume no listener exists yet when the state is set, so nothing is saved.
        // On later resumes the previous listener is still attached, so a changed value here fires
        // it once with the stored value.
        improveVyprSwitch.setChecked(VpnApplication.getInstance().settings.isImproveVyprEnabled());
        improveVyprSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The choice is saved first, then an "Analytics" event is sent whose "toggle
                // button" parameter is "on" or "off".
                VpnApplication.getInstance().settings.setImproveVyprEnabled(isChecked);
                AnalyticsEvent event = new AnalyticsEvent.AnalyticsEventBuilder("Analytics")
                        .addParam("toggle button", isChecked ? "on" : "off")
                        .build();
                VpnApplication.getInstance().analytics.send(event, false);

            }
        });

        // The crash reporting toggle only saves the new value; no event or refresh follows.
        crashReportingSwitch.setChecked(VpnApplication.getInstance().settings.isCrashReportingEnabled());
        crashReportingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                VpnApplication.getInstance().settings.setCrashReportingEnabled(isChecked);
            }
        });

        connectionLoggingSwitch.setChecked(VpnApplication.getInstance().settings.isConnectionLoggingEnabled());
        connectionLoggingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The setting is stored first, so the session store is refreshed only after the
                // new value is in place.
                VpnApplication.getInstance().settings.setConnectionLoggingEnabled(isChecked);
                VpnApplication.getInstance().accountController.vpnManager.sessionStore.refresh();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // The up arrow closes the screen; other items go to the superclass.
            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
}
