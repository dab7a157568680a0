/*
 * Runs the account-confirmation screen, where the user types a code or waits while the server is
 * polled for confirmation. In the normal mode, a code submitted from the button or the keyboard's
 * Done action goes to accountSession.confirmAccount, and the resend link calls resendConfirmation.
 * In the locked mode, the code field, button and resend link are hidden and only the locked
 * message is shown. Results arrive as EventBus events handled on the main thread, and a logged-in
 * session ends in a jump to ActivityMain. Polling runs only between onResume and onPause, through
 * the Handler built in onCreate.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.api.AccountApi;
import com.rallerex.vyprvpn.app.service.apicalls.ApiResult;
import com.rallerex.vyprvpn.app.common.analytics.events.AnalyticsEvent;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseUtils;
import com.rallerex.vyprvpn.app.frontend.ui.ToolbarActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.ActivityMain;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsUpgradeActivity;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.AccountDialogs;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.DialogBuilder;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.SimpleAlertDialog;
import com.rallerex.vyprvpn.app.service.events.AccountConfirmationEvent;
import com.rallerex.vyprvpn.app.service.events.FraudUnlockedEvent;
import com.rallerex.vyprvpn.app.service.events.ResendConfirmationEvent;
import com.rallerex.vyprvpn.app.service.events.UbaAccountConfirmedEvent;
import com.rallerex.vyprvpn.app.service.events.UserSessionEvent;
import com.rallerex.vyprvpn.app.service.controller.AccountApiCallbacks;
import com.rallerex.vyprvpn.app.service.controller.AccountController;
import com.rallerex.vyprvpn.app.service.controller.ServiceController;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity that allows the user to enter a code to confirm their account
 */
public class ConfirmAccountActivity extends ToolbarActivity implements DialogBuilder.DialogHost {

    private EditText codeEditText;
    /**
     * Re-evaluates the confirm button on every edit, so its enabled state always follows whether
     * the field holds any text.
     */
    private TextWatcher codeTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateConfirmButton();
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private Button confirmButton;
    private MaterialDialog progressDialog;

    private ProgressBar progressBar;

    private Handler handler;

    /**
     * Passes the locked mode in the "locked" extra, which onCreate reads back with a default of
     * false. With clearTaskDown set, NEW_TASK together with CLEAR_TASK makes this activity the
     * only one in a fresh task, so Back cannot return to the screen that launched it.
     */
    public static void launch(Activity activity,
                              boolean lockedAccount,
                              boolean clearTaskDown) {
        Intent intent = new Intent(activity, ConfirmAccountActivity.class);
        intent.putExtra("locked", lockedAccount);
        if (clearTaskDown) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_account);

        boolean lockedAccount = getIntent().getBooleanExtra("locked", false);

        String email = VpnApplication.getInstance().appSettings.getEmail();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        TextView resendConfirmation = (TextView) findViewById(R.id.confirmaccount_activity_resend_link);
        // The progress bar shown here is hidden again in onResendConfirmationResponse, whatever
        // result comes back.
        resendConfirmation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                VpnApplication.getInstance().accountController.accountSession.resendConfirmation();

                AnalyticsEvent analyticsEvent = new AnalyticsEvent.AnalyticsEventBuilder("Resend Email").build();
                VpnApplication.getInstance().analytics.track(analyticsEvent, true);
            }
        });

        TextView helpLink = (TextView) findViewById(R.id.confirmaccount_activity_help_link);
        helpLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DeviceUtils.openUrl(getString(R.string.rallerex_support_url), ConfirmAccountActivity.this);
            }
        });

        TextView sentToTextView = (TextView) findViewById(R.id.confirmaccount_activity_sent_to);
        confirmButton = (Button) findViewById(R.id.confirmaccount_activity_button_confirm);
        codeEditText = (EditText) findViewById(R.id.confirmaccount_activity_edit_text_code);
        codeEditText.addTextChangedListener(codeTextWatcher);

        confirmButton.setOnClickListener(confirmClickListener);
        // The Done action calls the same listener as the button, even while the button is
        // disabled, so confirmClickListener must still reject an empty code itself.
        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmClickListener.onClick(confirmButton);
                    handled = true;
                }
                return handled;
            }
        });

        // Sets the starting state for an empty field; the watcher only fires on later edits.
        updateConfirmButton();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // Created in onCreate on the main thread, so pollRunnable runs on the main looper; it must
        // exist before onResume posts the first poll.
        handler = new Handler();

        // Locked accounts cannot enter or resend a code, so all three code-related views are
        // hidden rather than disabled.
        int newVisibility = View.VISIBLE;
        if (lockedAccount) {
            newVisibility = View.GONE;
        }

        codeEditText.setVisibility(newVisibility);
        confirmButton.setVisibility(newVisibility);
        resendConfirmation.setVisibility(newVisibility);

        // Both messages are HTML-formatted strings with the stored email substituted in.
        if (lockedAccount) {
            sentToTextView.setText(
                    Html.fromHtml(getString(R.string.confirmaccount_locked, email)));
        } else {
            sentToTextView.setText(
                    Html.fromHtml(
                            getString(R.string.confirmaccount_activity_desc,
                                      email)));
        }
    }

    /**
     * An empty code only raises a toast. Otherwise a modal indeterminate dialog is kept in
     * progressDialog so the response handlers can dismiss it.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String confirmationCode = codeEditText.getText().toString();
            if (TextUtils.isEmpty(confirmationCode)) {
                Toast.makeText(ConfirmAccountActivity.this,
                               R.string.confirmaccount_activity_code_error,
                               Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = DialogBuilder.newBuilder(ConfirmAccountActivity.this)
                        .setContent(R.string.message_confirming_email)
                        .setIndeterminate()
                        .show();
                VpnApplication.getInstance().accountController.accountSession.confirmAccount(confirmationCode);
            }
        }
    };

    /**
     * Each run enqueues one confirmation poll and schedules itself again 2000 ms later, making a
     * chain that lasts until onPause removes it. A confirmation done elsewhere, such as by an
     * emailed link, can therefore be detected without the user typing a code.
     */
    private Runnable pollRunnable = new Runnable() {
        public void run() {
            AccountController controller = VpnApplication.getInstance().accountController;
            AccountApiCallbacks accountApiCallbacks = controller.accountSession.apiHolder.callbacks;
            // poll server to check for account confirmation
            AccountApi.pollAccountConfirmed(true).enqueue(
                    new AccountApiCallbacks.AccountConfirmedCallback(accountApiCallbacks));

            // wait 2s to poll again
            handler.postDelayed(pollRunnable, 2000);
        }
    };

    /**
     * A successful resend gives a toast. RESULT_ACCOUNT_ALREADY_CONFIRMED opens a dialog tagged
     * "accountAlreadyConfirmedDialog", whose buttons getDialogListener resolves through that tag.
     * Any other result shows a generic error alert.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResendConfirmationResponse(ResendConfirmationEvent event) {
        progressBar.setVisibility(View.INVISIBLE);
        if (event.result == ApiResult.RESULT_OK) {
            String message = getString(R.string.confirmaccount_activity_resend_success);
            Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
        } else if (event.result == ApiResult.RESULT_ACCOUNT_ALREADY_CONFIRMED) {
            AccountDialogs.newAccountAlreadyConfirmedDialog().show(getSupportFragmentManager(),
                                                                   "accountAlreadyConfirmedDialog");
        } else {
            SimpleAlertDialog.create(getString(R.string.createaccount_error_resending_confirmation)).show(
                    getSupportFragmentManager(),
                    "VyprSimpleAlert");
        }
    }

    /**
     * Static, so the dialog callbacks hold no reference to any activity instance. Both buttons
     * reset ServiceController; the negative one logs the session out first.
     */
    public static AccountDialogs.ConfirmDialogCallbacks accountDialogCallbacks = new AccountDialogs.ConfirmDialogCallbacks() {
        @Override
        public void onPositive() {
            ServiceController.reset();
        }

        @Override
        public void onNegative() {
            VpnApplication.getInstance().accountController.accountSession.logout();
            ServiceController.reset();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountConfirmationResponse(AccountConfirmationEvent event) {
        AccountController controller = VpnApplication.getInstance().accountController;
        // On success the progress dialog is left open here and closed by onUserSessionUpdate.
        // Navigation is handled there too, through onUbaAccountConfirmed.
        if (event.success) {
            controller.callbacks.onAccountConfirmed();
            AnalyticsEvent analyticsEvent = new AnalyticsEvent.AnalyticsEventBuilder("Confirmed My Account").build();
            VpnApplication.getInstance().analytics.track(analyticsEvent, true);
        } else {
            // On failure the dialog is closed right away and an error dialog is shown; its
            // positive button only dismisses it, so the user stays on this screen to try again.
            progressDialog.dismiss();
            DialogBuilder.newBuilder(this)
                    .setTitle(R.string.login_error_dialog_title)
                    .setContent(R.string.account_confirmation_failed_dialog_content)
                    .setPositiveButton(R.string.account_confirmation_dialog_button_text)
                    .setPositiveCallback(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * The null check covers session updates that arrive when no confirmation was submitted. The
     * null argument is harmless because onUbaAccountConfirmed never reads its parameter and acts
     * only on the stored logged-in state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSessionUpdate(UserSessionEvent userSessionEvent) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        onUbaAccountConfirmed(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the polling chain at once each time the screen comes to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler.post(pollRunnable);
    }

    /**
     * Removing the pending callback breaks the chain, so no polls are sent while the screen is in
     * the background.
     */
    @Override
    public void onPause() {
        handler.removeCallbacks(pollRunnable);
        super.onPause();
    }

    /**
     * For example, "" disables the button and "4" enables it; no check of format or length is
     * made.
     */
    private void updateConfirmButton() {
        String enteredCode = codeEditText.getText().toString();
        boolean enabled = enteredCode.length() > 0;
        confirmButton.setEnabled(enabled);
    }

    /**
     * When unlocked, the user goes to the login screen with the purchase-flow extra, and CLEAR_TOP
     * removes any activities above an existing instance of it. Otherwise the user goes to the
     * upgrade page. This screen finishes in both cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFraudUnlocked(FraudUnlockedEvent fraudUnlockedEvent) {
        if (fraudUnlockedEvent.unlocked) {
            Intent tagIntent = new Intent(this, CreateAccountOrLoginActivity.class);
            tagIntent.putExtra("LoginActivityBooleanFlag", true);
            tagIntent.putExtra("launch_purchase_flow", true);
            tagIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(tagIntent);
            finish();
        } else {
            // show the upgrade page instead
            Intent intent = new Intent(this, SettingsUpgradeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Does nothing unless appSettings reports a logged-in user, so an event or session update that
     * arrives before login keeps the user here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUbaAccountConfirmed(UbaAccountConfirmedEvent ubaAccountConfirmedEvent) {
        if (VpnApplication.getInstance().appSettings.isLoggedIn()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);

            // IntroductionActivity reads this flag to hide its sign-up button.
            DatabaseUtils.setFlag(this, "account_created");

            Intent mainActivityIntent = new Intent(this, ActivityMain.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivityIntent);

            finish();
        }
    }

    /**
     * Only the already-confirmed dialog has callbacks; any other tag gets null.
     */
    @Override
    public DialogBuilder.DialogListener getDialogListener(String tag) {
        switch (tag) {
            case "accountAlreadyConfirmedDialog":
                return accountDialogCallbacks;
            default:
                return null;
        }
    }
}
