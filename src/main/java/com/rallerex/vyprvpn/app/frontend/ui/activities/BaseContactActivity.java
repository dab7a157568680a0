/*
 * Base for contact-form screens: onCreate inflates one shared layout with message, email and
 * ticket-id fields, wires the submit button, then hands over to the subclass's setupForm. On
 * submit, the setupToolbar hook must return true before submitForm runs. The soft keyboard is
 * hidden for all three fields on the up button and when the ticket field loses focus.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.ui.ToolbarActivity;

public abstract class BaseContactActivity extends ToolbarActivity {
    protected EditText messageField;
    protected EditText emailField;
    protected EditText ticketIdField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_support_1);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        Button postButton = (Button) findViewById(R.id.submit_button);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A subclass can override setupToolbar to return false, for example after a failed
                // check, and submitForm is then skipped.
                if (setupToolbar()) {
                    submitForm();
                }
            }
        });

        messageField = (EditText) findViewById(R.id.message_body);

        // gives the message field the focus by default
        messageField.requestFocus();

        emailField = (EditText) findViewById(R.id.email_address);

        ticketIdField = (EditText) findViewById(R.id.ticket_id);
        ticketIdField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only on focus loss: all three fields' keyboards are hidden through
                // setAdjustResizeInput, then the ticket field's once more.
                if (!hasFocus) {
                    setAdjustResizeInput();
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ticketIdField.getWindowToken(), 0);
                }
            }
        });

        // Called last, after all three fields are assigned, so subclasses can use them in
        // setupForm.
        setupForm();
    }

    protected abstract void setupForm();

    protected abstract void submitForm();

    protected boolean setupToolbar() {
        // this can be overriden to add custom behaviour to the submit button
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The keyboard is hidden before finishing, when the up button is pressed.
            case android.R.id.home:
                setAdjustResizeInput();
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * These getters read the current text, so they are only valid after onCreate has assigned the
     * fields.
     */
    protected final String getMessage() {
        return messageField.getText().toString();
    }

    protected final String getEmail() {
        return emailField.getText().toString();
    }

    protected final String getTicketId() {
        return ticketIdField.getText().toString();
    }

    @Override
    public final void setAdjustResizeInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(ticketIdField.getWindowToken(), 0);

        super.setAdjustResizeInput();
    }

    /**
     * Enums to detect contact us type
     */
    public enum ContactType {
        ERROR,
        FEEDBACK,
        SUPPORT
    }
}
