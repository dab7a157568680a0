/*
 * Hosts a ContentBlockingDialog over a transparent window so only the dialog appears. It can be
 * launched from anywhere through start, with the blocked content string passed as an intent extra.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.ContentBlockingDialog;

/**
 * Content Blocking activity
 */
public class ContentBlockingActivity extends FragmentActivity {

	public static void start(String contentBlocked) {
		Intent dialogIntent = new Intent(VpnApplication.getInstance(), ContentBlockingActivity.class);
		// Required because the intent is started from the application context rather than from an
		// activity.
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialogIntent.putExtra("uri_blocking", contentBlocked);
		VpnApplication.getInstance().startActivity(dialogIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String contentBlocked = getIntent().getStringExtra("uri_blocking");

		// Make background show through, so only the dialog is visible
		Window window = getWindow();
		View displayView = window.getDecorView();
		displayView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		// On recreation the fragment manager restores the existing dialog, so showing it again
		// would add a duplicate.
		if (savedInstanceState == null) {
			ContentBlockingDialog dialogFragment = ContentBlockingDialog.newInstance(contentBlocked);
			dialogFragment.show(getSupportFragmentManager(), "ContentBlockingRequestDialog");
		}
	}

	// To handle the event of user pressing the back button
	@Override
	public void onBackPressed() {
		// Finishes directly instead of using the default back handling.
		finish();
	}
}
