/*
 * Shared base for the support and bug report forms, adding two log-attachment checkboxes, a submit
 * button and a progress bar to the base contact form. Subclasses call setSubmitLabel after
 * onCreate and toggle setLoading around a send. The checkboxes are looked up in setupForm and
 * reset on every resume against the connection logging setting. It also refuses the parent's
 * toolbar setup while the message is empty.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;

/**
 * Handles logic shared by Contact Support and Bug report
 */
public abstract class CheckboxContactActivity extends BaseContactActivity {

	/**
	 * Package-visible so subclasses can read the checked state when building a ContactRequest;
	 * null until setupForm runs.
	 */
	CheckBox connectionLogCheckbox;
	CheckBox applicationLogCheckbox;

	private Button submitButton; //submit form button
	private ProgressBar progressBar; //loading indicator

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		submitButton = (Button) findViewById(R.id.submit_button);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// Tints the spinner's indeterminate drawable with a colour resource using MULTIPLY
		// blending.
		progressBar.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.create_account_or_login_button_disabled_text),
				PorterDuff.Mode.MULTIPLY);
	}

	@Override
	protected void setupForm() {
		connectionLogCheckbox = (CheckBox) findViewById(R.id.include_connection_log_checkbox);
		applicationLogCheckbox = (CheckBox) findViewById(R.id.include_application_log_checkbox);
	}

	@Override
	public final void lockOrientationIfNeeded() {}

	/**
	 * Requires a non-empty message in addition to the parent's checks
	 */
	@Override
	protected final boolean setupToolbar() {
		// An empty message, null or zero length, short-circuits to false without consulting the
		// parent.
		if (TextUtils.isEmpty(getMessage())) {
			return false;
		}
		return super.setupToolbar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings appSettings = VpnApplication.getInstance().appSettings;
		// Both boxes are unchecked on every resume. When connection logging is off, the
		// application log box is disabled and dimmed to half opacity as well, not just the
		// connection log box.
		if (!appSettings.isConnectionLoggingEnabled()) {
			connectionLogCheckbox.setChecked(false);
			connectionLogCheckbox.setEnabled(false);
			connectionLogCheckbox.setAlpha(.5f);

			applicationLogCheckbox.setChecked(false);
			applicationLogCheckbox.setEnabled(false);
			applicationLogCheckbox.setAlpha(.5f);
		} else {
			connectionLogCheckbox.setChecked(false);
			connectionLogCheckbox.setEnabled(true);
			connectionLogCheckbox.setAlpha(1f);

			applicationLogCheckbox.setChecked(false);
			applicationLogCheckbox.setEnabled(true);
			applicationLogCheckbox.setAlpha(1f);
		}
	}

	public final void setSubmitLabel(int labelResId) {
		submitButton.setText(labelResId);
		progressBar.setVisibility(View.GONE);
	}

	public final void setLoading(boolean isLoading) {
		if (isLoading) {
			// While loading, the button is disabled and recoloured so it cannot resubmit; the else
			// branch restores white text and re-enables it.
			submitButton.setTextColor(getResources().getColor(R.color.settings_contact_buttoncolor));
			submitButton.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			submitButton.setTextColor(getResources().getColor(android.R.color.white));
			progressBar.setVisibility(View.GONE);
			submitButton.setEnabled(true);
		}
	}

}
