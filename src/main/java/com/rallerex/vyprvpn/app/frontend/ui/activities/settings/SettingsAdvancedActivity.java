/*
 * Shows three on/off switches for advanced preferences and keeps each one bound to a stored user
 * setting. onCreate only inflates the layout, sets up the action bar and finds the switches.
 * onResume loads each switch's state from the user settings wrapper and attaches a listener that
 * writes every toggle back. Toggling connection logging also clears the log through the business
 * logic, and the home button closes the screen.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.rallerex.vyprvpn.app.R;

public class SettingsAdvancedActivity extends SettingsDrillDownActivity {
    Switch improveVyprSwitch;
    Switch crashReportingSwitch;
    Switch connectionLoggingSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_advanced);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        improveVyprSwitch = (Switch) findViewById(R.id.settings_improvevypr_switch);
        crashReportingSwitch = (Switch) findViewById(R.id.settings_crashreporting_switch);
        connectionLoggingSwitch = (Switch) findViewById(R.id.settings_connectionlogging_switch);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Values are reread on every resume, so a change made elsewhere while this screen was
        // hidden shows up when it returns.
        improveVyprSwitch.setChecked(getUserSettingsWrapper().AnalyticsOn());
        improveVyprSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getUserSettingsWrapper().setAnalyticsOn(isChecked);
            }
        });

        crashReportingSwitch.setChecked(getUserSettingsWrapper().getCrashReporting());
        crashReportingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getUserSettingsWrapper().setCrashReporting(isChecked);
            }
        });


        // The old listener is removed first because setChecked fires any attached listener;
        // otherwise merely resuming the screen would write the stored value back and clear the
        // log.
        connectionLoggingSwitch.setOnCheckedChangeListener(null);
        connectionLoggingSwitch.setChecked(getUserSettingsWrapper().isConnectionLoggingOn());
        connectionLoggingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getUserSettingsWrapper().setConnectionLogging(isChecked);
                // Runs on every toggle in either direction, so the log is emptied both when
                // logging starts and when it stops.
                getBusinessLogic().getBusinessLogicUi().clearLog();
            }
        });

    }

    /**
     * The action bar up arrow just finishes this activity; every other item goes to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
