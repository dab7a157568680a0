/*
 * Shows switches for a connect sound and for notifications, with their states read from the shared
 * settings in onResume. Each toggle is saved right away. Turning notifications on or off also asks
 * the business logic UI layer to update or reset the notification state.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.util.NetworkConnectivity;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;
import com.rallerex.vyprvpn.app.service.controller.NetworkState;
import debug.log.DebugLog;

public class SettingsSoundAndNotificationsActivity extends SettingsDrillDownActivity
{

	SwitchCompat soundSwitch;
	SwitchCompat notificationSwitch;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_sound_notifications);
		final ActionBar supportActionBar = getSupportActionBar();
		if(supportActionBar != null)
		{
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setDisplayShowHomeEnabled(false);
			supportActionBar.setDisplayShowTitleEnabled(true);
		}
		soundSwitch = findViewById(R.id.sound_switch);
		notificationSwitch = findViewById(R.id.notification_switch);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The switch is read through isSoundOnConnect() but written straight to prefs under the
		// key "SoundOnConnect", not through a settings setter.
		soundSwitch.setChecked(VpnApplication.getInstance().settings.isSoundOnConnect());
		soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VpnApplication.getInstance().settings.prefs.putBoolean("SoundOnConnect", isChecked);
			}
		});

		// As with the sound switch, the listener is attached after setChecked, so the first resume
		// does not write back the value it just read.
		notificationSwitch.setChecked(VpnApplication.getInstance().settings.isNotificationEnabled());
		notificationSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSettings settings = VpnApplication.getInstance().settings;
				DebugLog.log("Notification State set to: " + isChecked);
				// stored state: 1 when switched on, 2 when switched off
				settings.prefs.putInt("NotificationState", isChecked ? 1 : 2);
				// The stored state is written before either call, so updateNotificationState and
				// resetNotificationState run with the new value already saved.
				if (isChecked) {
					// Notification was turned on
					DebugLog.log("UntrustedWifi: calling updateNotificationState from SettingsSoundAndNotificationsActivity.onResume");
					final NetworkState networkState = VpnApplication.getInstance().accountController.networkState;
					DebugLog.log("UntrustedWifi: calling updateNotificationState from StateMachine.updateNotificationState");
					VpnApplication.getInstance().getBusinessLogic().getBusinessLogicUi().updateNotificationState();
				}
				else
				{
					VpnApplication.getInstance().getBusinessLogic().getBusinessLogicUi().resetNotificationState();
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue;
		switch (item.getItemId()) {
			// The up arrow finishes the activity; other items go to the superclass.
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
