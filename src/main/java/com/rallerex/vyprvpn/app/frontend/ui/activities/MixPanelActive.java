/*
 * Screen for the analytics opt-in built on the connection logging screen: it swaps in its own
 * description text and, through the bindLoggingSwitch hook, ties the toolbar switch to the
 * analytics flag in UserSettingsWrapper.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.widget.CompoundButton;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;

/**
 * "Help improve VyprVPN" (analytics) screen: the connection logging screen with its switch bound
 * to the analytics setting that the settings overview shows.
 */
public class MixPanelActive extends ConnectionLoggingActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so this text replaces any the inherited screen put there.
		descriptionView.setText(getResources().getString(R.string.improve_vyprvpn_description));
	}

	@Override
	protected final void bindLoggingSwitch(Menu menu) {
		SwitchCompat analyticsSwitch =
				(SwitchCompat) menu.findItem(R.id.myswitch).getActionView().findViewById(
						R.id.action_bar_switch);
		// The saved value is applied before the listener is attached, so setting it does not
		// trigger a write back to the settings.
		analyticsSwitch.setChecked(UserSettingsWrapper.getInstance(this).AnalyticsOn());
		analyticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
				UserSettingsWrapper.getInstance(MixPanelActive.this).setAnalyticsOn(isChecked);
			}
		});
	}
}
