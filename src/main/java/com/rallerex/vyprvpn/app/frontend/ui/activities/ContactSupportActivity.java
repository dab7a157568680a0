/*
 * Support request form on the shared checkbox contact screen. When launched with the
 * CreateTroubleShootingLog extra set, it raises the log level and, if connected, fetches server
 * stats on a background pool before the user submits. The same flag travels with the
 * ContactRequest as a support-type request. A FeedbackSendingEvent on the main thread ends the
 * loading state, hides the keyboard, and closes the screen or shows an error toast.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.util.MultiThreadPool;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;
import com.rallerex.vyprvpn.app.datamodel.models.ContactRequest;
import com.rallerex.vyprvpn.app.datamodel.model.ServerInfo;
import com.rallerex.vyprvpn.app.service.controller.AccountApiCallbacks;
import com.rallerex.vyprvpn.app.service.events.FeedbackSendingEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Contact Support activity
 */
public class ContactSupportActivity extends CheckboxContactActivity {

	/**
	 * True only when the launching intent carried the extra as true; stays false for a missing
	 * intent or extra.
	 */
	private boolean createTroubleShootingLog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null && intent.getBooleanExtra("CreateTroubleShootingLog", false)) {
			createTroubleShootingLog = true;
		}
		if (createTroubleShootingLog) {
			AppSettings appSettings = VpnApplication.getInstance().appSettings;
			appSettings.setLogLevel(2);
			AccountApiCallbacks accountApiCallbacks =
					VpnApplication.getInstance().accountController.accountApiCallbacks;
			ServerInfo serverInfo = appSettings.getServerInfo();
			// Stats are requested only with connectivity; otherwise the troubleshooting path only
			// sets the log level.
			if (accountApiCallbacks.connectivity.isConnected()) {
				MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.FastNetworkOperation).execute(
						accountApiCallbacks.new ServerStatsTask(serverInfo));
			}
		}
		setSubmitLabel(R.string.contact_support);
	}

	/**
	 * Called when the form is submitted
	 */
	@Override
	protected final void submitForm() {
		VpnApplication.getInstance().accountController.feedbackService.send(
				new ContactRequest(getMessage(), getEmail(), getTicketId(), connectionLogCheckbox
						.isChecked(), applicationLogCheckbox.isChecked(), ContactType.SUPPORT,
						createTroubleShootingLog));
		setLoading(true);
	}

	/**
	 * Called when sending the feedback has finished
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFeedbackSendingResult(FeedbackSendingEvent event) {
		setLoading(false);
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Both fields are handled separately because either may hold the keyboard when the result
		// arrives.
		imm.hideSoftInputFromWindow(messageField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
		if (event.success) {
			finish();
		} else {
			Toast.makeText(ContactSupportActivity.this, R.string.contact_support_error,
					Toast.LENGTH_SHORT).show();
		}
	}
}
