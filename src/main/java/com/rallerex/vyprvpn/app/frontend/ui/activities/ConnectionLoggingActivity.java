package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;
import com.rallerex.vyprvpn.app.frontend.ui.ToolbarActivity;

/**
 * Connection Logging activity
 */
public class ConnectionLoggingActivity extends ToolbarActivity {
	/**
	 * Protected so CrashReportingActivity can replace the text after this onCreate has run.
	 */
	protected TextView descriptionView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_connection_logging);
		descriptionView = (TextView) findViewById(R.id.connection_logging_main_text_body);
		descriptionView.setText(getResources().getString(R.string.connection_logging_description));

		// Action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			// Shows the up arrow without the app icon.
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}

	/**
	 * Create the actionbar menu
	 *
	 * @param menu the menu to create
	 * @return true
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_connection_logging, menu);
		return true;
	}

	/**
	 * Binds the action bar switch to the connection logging setting
	 *
	 * @param menu the menu to prepare
	 */
	protected void bindLoggingSwitch(Menu menu) {
		// Expects the inflated menu to hold myswitch with an action view containing
		// action_bar_switch. Otherwise this throws a NullPointerException.
		SwitchCompat namesSwitch =
				(SwitchCompat) menu.findItem(R.id.myswitch).getActionView().findViewById(
						R.id.action_bar_switch);
		AppSettings appSettings = VpnApplication.getInstance().appSettings;
		// Syncs the switch before the listener is attached, so the first bind neither writes the
		// setting nor starts an upload.
		namesSwitch.setChecked(appSettings.isConnectionLoggingEnabled());
		namesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
				// Every toggle, on or off, saves the setting and then starts an upload.
				VpnApplication.getInstance().appSettings.setConnectionLoggingEnabled(isChecked);
				VpnApplication.getInstance().accountController.feedbackService.logUploader.upload();
			}
		});
	}

	/**
	 * Prepare the actionbar menu options
	 *
	 * @param menu the menu to prepare
	 * @return value from parent
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared, so the switch is re-synced from settings each time.
		bindLoggingSwitch(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Actionbar listener for the home button
	 *
	 * @param item the selected item
	 * @return true if handled
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up closes this screen instead of navigating to a parent activity.
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
