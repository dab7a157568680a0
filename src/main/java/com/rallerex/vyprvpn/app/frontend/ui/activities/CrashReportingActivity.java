/*
 * Reuses the connection logging screen for the crash reporting setting. It swaps the description
 * text and overrides the switch binding, which the parent calls from onPrepareOptionsMenu. Unlike
 * the parent, toggling only stores the setting and does not start a log upload.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.widget.CompoundButton;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;

/**
 * Crash Reporting activity
 */
public class CrashReportingActivity extends ConnectionLoggingActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate has inflated the layout and set the connection logging text,
		// and replaces that text.
		descriptionView.setText(getResources().getString(R.string.crash_reporting_description));
	}

	/**
	 * Setup the switch in the action bar
	 *
	 * @param menu the menu to prepare
	 */
	@Override
	protected final void bindLoggingSwitch(Menu menu) {
		SwitchCompat namesSwitch =
				(SwitchCompat) menu.findItem(R.id.myswitch).getActionView().findViewById(
						R.id.action_bar_switch);
		AppSettings appSettings = VpnApplication.getInstance().appSettings;
		namesSwitch.setChecked(appSettings.isCrashReportingEnabled());
		namesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
				VpnApplication.getInstance().appSettings.setCrashReportingEnabled(isChecked);
			}
		});
	}
}
