/*
 * Asks for a username and sends a password-reset request for it. A click disables the button and
 * shows the progress bar. If connectivity is reported, it builds an AuthRequest with the reset
 * flags set and enqueues it with a PasswordResetCallback. The result comes back as a
 * PasswordResetEvent on the main thread, and that handler always finishes the activity. Result
 * code 1 is set only on success.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.api.AuthRequest;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsDrillDownActivity;
import com.rallerex.vyprvpn.app.service.events.PasswordResetEvent;
import com.rallerex.vyprvpn.app.service.controller.AccountApiCallbacks;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForgotPasswordActivity extends SettingsDrillDownActivity {

    private Button resetButton;
    private EditText usernameEditText;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(
                R.color.create_account_or_login_button_disabled_text), PorterDuff.Mode.SRC_IN);
        resetButton = (Button) findViewById(R.id.reset_password_button);
        // The button is disabled and its label cleared so the progress bar shows in its place.
        // They are restored when no request can be sent; otherwise the activity finishes on
        // PasswordResetEvent.
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetButton.setEnabled(false);
                hideKeyboard();
                // Visibility and label are captured before they change, so the offline branch can
                // restore exactly what was there.
                final int progressVisibility = progressBar.getVisibility();
                progressBar.setVisibility(View.VISIBLE);
                final CharSequence label = resetButton.getText();
                resetButton.setText("");
                AccountApiCallbacks callbacks = VpnApplication.getInstance().accountController.callbacks;
                String username = usernameEditText.getText().toString();
                // When offline, no request is sent and no message is shown; the button simply
                // becomes usable again.
                if (callbacks.connectivity.isConnected()) {
                    AppSettings appSettings = VpnApplication.getInstance().appSettings;
                    // The builder is seeded with the stored username from AppSettings, then its
                    // username field is replaced by the text the user entered.
                    AuthRequest.AuthRequestBuilder builder = new AuthRequest.AuthRequestBuilder(appSettings.getUsername());
                    builder.username = username;
                    builder.passwordResetFlag = true;
                    builder.resetFlag = true;
                    builder.build().resetPassword().enqueue(new AccountApiCallbacks.PasswordResetCallback(callbacks));
                } else {
                    progressBar.setVisibility(progressVisibility);
                    resetButton.setText(label);
                    resetButton.setEnabled(true);
                }
            }
        });
        // Assigned after the click listener is registered; this works because clicks can only
        // arrive after onCreate returns.
        usernameEditText = (EditText) findViewById(R.id.username);
        usernameEditText.addTextChangedListener(usernameWatcher);
    }

    /**
     * Keeps the reset button enabled only while the field is not empty, for example "" disables it
     * and "a" enables it.
     */
    private TextWatcher usernameWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String enteredName = usernameEditText.getText().toString();
            if (enteredName.length() > 0) {
                resetButton.setEnabled(true);
            } else {
                resetButton.setEnabled(false);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Consumes the Up action by hiding the keyboard before finishing; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                hideKeyboard();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A caller using startActivityForResult sees 1 only on success; on failure no result is set,
     * so Android reports RESULT_CANCELED.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordReset(PasswordResetEvent passwordResetEvent) {
        if (passwordResetEvent.success) {
            setResult(1, new Intent());
            finish();
        } else {
            finish();
        }
    }

    /**
     * Hides the soft keyboard attached to the username field's window, then lets the superclass do
     * its own hiding.
     */
    @Override
    protected final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);
        super.hideKeyboard();
    }
}
