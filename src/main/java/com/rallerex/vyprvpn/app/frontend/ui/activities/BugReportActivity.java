/*
 * Bug report form built on the shared checkbox contact screen: it relabels the submit button, sets
 * a bug-specific hint on the message field, and sends the form to the feedback service as an
 * error-type contact request. The screen stays in its loading state until a FeedbackSendingEvent
 * arrives on the main thread, then either closes or shows an error toast.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.models.ContactRequest;
import com.rallerex.vyprvpn.app.service.events.FeedbackSendingEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BugReportActivity extends CheckboxContactActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate, which looks up the submit button; setting the label also
		// hides the progress bar.
		setSubmitLabel(R.string.submit_bug);
	}

	@Override
	protected final void setupForm() {
		super.setupForm();
		EditText messageField = (EditText) findViewById(R.id.message_body);
		messageField.setHint(R.string.bug_report_hint);
	}

	/**
	 * Called when the form is submitted
	 */
	@Override
	protected final void submitForm() {
		setLoading(true);
		VpnApplication.getInstance().accountController.feedbackService.send(
				new ContactRequest(getMessage(), getEmail(), getTicketId(),
						connectionLogCheckbox.isChecked(), applicationLogCheckbox.isChecked(),
						ContactType.ERROR, false));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFeedbackSendingResult(FeedbackSendingEvent event) {
		setLoading(false);
		if (event.success) {
			finish();
		} else {
			Toast.makeText(BugReportActivity.this, R.string.contact_support_error,
					Toast.LENGTH_SHORT).show();
		}
	}
}
