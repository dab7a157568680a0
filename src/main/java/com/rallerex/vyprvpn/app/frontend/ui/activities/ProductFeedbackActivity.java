/*
 * Reuses the contact form from BaseContactActivity as a feedback form: it hides the ticket-id and
 * log checkboxes and relabels the hint and submit button. Submitting wraps the message and email
 * in a FEEDBACK ContactRequest with no logs attached and passes it to the service's
 * contactRequestHandler. An EventBus subscriber also closes the screen when a FeedbackSendingEvent
 * arrives.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.models.ContactRequest;
import com.rallerex.vyprvpn.app.service.events.FeedbackSendingEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductFeedbackActivity extends BaseContactActivity {

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop (by VyprActivity; a second register throws),
        // so results posted while stopped are not delivered here.
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected final void setupForm() {
        EditText message = (EditText) findViewById(R.id.message_body);
        message.setHint(R.string.product_feedback_hint);
        findViewById(R.id.ticket_id).setVisibility(View.GONE);
        findViewById(R.id.include_connection_log_checkbox).setVisibility(View.GONE);
        findViewById(R.id.include_application_log_checkbox).setVisibility(View.GONE);

        Button submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setText(R.string.submit_feedback);
    }

    @Override
    protected final void submitForm() {
        // Both log flags and the final flag are fixed at false, matching the hidden log
        // checkboxes.
        ContactRequest request = new ContactRequest(getMessage(), getEmail(), getTicketId(),
            false, false, BaseContactActivity.ContactType.FEEDBACK, false);
        VpnApplication.getInstance().serviceController.contactRequestHandler.submit(request);
        finish();
    }

    /**
     * Delivered on the main thread because it calls finish().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedbackSendingResult(FeedbackSendingEvent event) {
        finish();
    }
}
