/*
 * Shows a splash layout and then decides which screen to open next. onCreate reads a target screen
 * name from a VIEW link's last path segment or a "screen" extra. It starts a 2000 ms timer and,
 * when login details are stored, the account_created flag is absent and the login step is
 * non-zero, it also fetches the account. routeAfterLaunch runs when the timer fires and again when
 * the fetch ends after the timer; it returns early while the fetch is outstanding, so routing
 * waits for both. It chooses the next screen from the target name, login state and onboarding
 * flags, starts it in a cleared task and then finishes the splash. The one exception is when an
 * email code is being confirmed, where EventBus events finish the flow.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.api.AccountApi;
import com.rallerex.vyprvpn.app.common.util.ActivityClassResolver;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;
import com.rallerex.vyprvpn.app.datamodel.objects.AccountResponse;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseUtils;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.ConfirmAccountActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.CreateAccountOrLoginActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.IntroductionActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsUpgradeActivity;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.DialogBuilder;
import com.rallerex.vyprvpn.app.service.controller.AccountController;
import com.rallerex.vyprvpn.app.service.events.AccountConfirmationEvent;
import com.rallerex.vyprvpn.app.service.events.UserSessionEvent;
import com.rallerex.vyprvpn.app.service.registry.ServiceRegistry;

import debug.log.DebugLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link android.app.Activity} that acts as a placeholder while the app loads.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Set only while an email code from a link is being confirmed; the next UserSessionEvent
     * consumes it to pick the follow-up screen.
     */
    private boolean pendingSession = false;
    /**
     * True while the account fetch is in flight, which makes routeAfterLaunch return without doing
     * anything.
     */
    private boolean sessionRequested = false;
    /**
     * Set after the timer's routing attempt, so a fetch that completes later knows it must route
     * itself.
     */
    private boolean delayElapsed = false;
    /**
     * Screen name taken from the launch intent, or null when none was given.
     */
    private String destination;
    private MaterialDialog progressDialog;
    private Handler handler;
    private Runnable finishRunnable;
    private Call<AccountResponse> accountCall;
    /**
     * Keeps the activity alive after routing so it can still receive the confirmation and session
     * events.
     */
    private boolean confirmingEmail = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            // The activity was launched from the main launcher
            VpnApplication vyprApplication = VpnApplication.getInstance();
            // Records a launcher start in the shared session state kept by the account controller.
            vyprApplication.accountController.sessionState.launchedFromMain = true;
        }

        // Lock in portrait mode for phones
        if (getResources().getBoolean(R.bool.lock_in_portrait_mode) && !DeviceUtils.isTablet(this)) {
            // The lock applies only when the resource flag is set and the device is not a tablet.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // process launch intent
        Intent intent = getIntent();
        String screenDestination = null;
        if (intent != null) {
            String action = intent.getAction();
            Uri data = intent.getData();

            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                // Example: a VIEW link whose path ends in "/upgrade" yields "upgrade". Other
                // intents fall back to the text of the "screen" extra.
                screenDestination = data.getLastPathSegment();
            } else {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        if (key.equals("screen")) {
                            screenDestination = extras.get(key).toString();
                            break;
                        }
                    }
                }
            }
        }
        destination = screenDestination;

        // show splash screen for minimum two seconds
        handler = new Handler();
        // Routing is attempted before delayElapsed is set. If the fetch is still running,
        // routeAfterLaunch returns early, and the flag then tells the fetch callback to route
        // instead.
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                routeAfterLaunch();
                delayElapsed = true;
            }
        };
        // The splash stays up for at least 2000 ms even when no fetch is made.
        handler.postDelayed(finishRunnable, 2000);

        ServiceRegistry.register(this);

        // update session
        AppSettings appSettings = VpnApplication.getInstance().appSettings;
        int loginStep = appSettings.getLoginStep();
        // A fresh account is fetched only for users with stored login details who have not just
        // created an account and whose login step is non-zero.
        if (!DatabaseUtils.hasFlag(this, "account_created") &&
                isLoginComplete() && loginStep != 0) {
            sessionRequested = true;
            accountCall = AccountApi.fetchAccount(true);
            accountCall.enqueue(new Callback<AccountResponse>() {
                @Override
                public void onResponse(Call<AccountResponse> call, Response<AccountResponse> response) {
                    sessionRequested = false;
                    AccountResponse accountResponse = response.body();

                    // Only a 200 with a body updates the session; any other reply still leads to
                    // routing with the settings already stored.
                    if (response.code() == 200 && accountResponse != null) {
                        VpnApplication vyprApplication = VpnApplication.getInstance();
                        AccountController accountController = vyprApplication.accountController;
                        accountController.sessionHandler.handleAccountResponse(accountResponse);
                    }

                    if (delayElapsed) {
                        routeAfterLaunch();
                    }
                }

                @Override
                public void onFailure(Call<AccountResponse> call, Throwable t) {
                    // A cancelled call, as made in onDestroy, leaves sessionRequested set and does
                    // not route, so a destroyed splash starts nothing.
                    if (call.isCanceled()) {
                        return;
                    }
                    sessionRequested = false;

                    if (delayElapsed) {
                        routeAfterLaunch();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the timer and cancelling the fetch keeps either path from routing after the
        // activity is gone.
        handler.removeCallbacks(finishRunnable);
        if (accountCall != null) {
            accountCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent means the later email-code lookup in routeAfterLaunch reads this
        // newer intent, while destination still holds the value parsed in onCreate.
        setIntent(intent);

        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            VpnApplication.getInstance().accountController.accountConfirmation.clear();
        }
    }

    /**
     * respond to the result of an email confirmation
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountConfirmationResponse(AccountConfirmationEvent accountConfirmationEvent) {
        VpnApplication vyprApplication = VpnApplication.getInstance();
        AccountController accountController = vyprApplication.accountController;

        // On success the session handler is told, and routing waits for the UserSessionEvent
        // guarded by pendingSession. On failure the controller's error is shown and the splash
        // closes.
        if (accountConfirmationEvent.confirmed) {
            accountController.sessionHandler.handleConfirmed();
        } else {
            Toast.makeText(this, accountController.errorMessage, Toast.LENGTH_LONG).show();
            dismissProgress();
            finish();
        }
    }

    /**
     * respond to session update event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSessionUpdate(UserSessionEvent userSessionEvent) {
        // Ignores session events unless an email-code confirmation started one. Afterwards it
        // opens the main screen when logged in, or the confirmation screen otherwise.
        if (pendingSession) {
            pendingSession = false;

            dismissProgress();
            AppSettings appSettings = VpnApplication.getInstance().appSettings;
            if (appSettings.isLoggedIn()) {
                openMain();
            } else {
                ConfirmAccountActivity.launch(this, false, true);
            }
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /*
     * Pick first activity if onboarding is in progress or if an account has ever been created.
     */
    private void routeAfterLaunch() {
        // A fetch still in flight defers routing to its callback.
        if (sessionRequested) {
            return;
        }

        VpnApplication vyprApplication = VpnApplication.getInstance();
        AppSettings appSettings = vyprApplication.appSettings;
        // An expired account counts as logged out for every branch below.
        boolean loggedIn = appSettings.isLoggedIn() && !appSettings.isAccountExpired();
        DebugLog.info("Logged in " + loggedIn);

        if (!TextUtils.isEmpty(destination)) {
            // Protected screens for a logged-out user lead to the login screen, with the requested
            // screen passed on as its next task.
            if (!loggedIn && ("settings".equals(destination) ||
                    "server_list".equals(destination) ||
                    "main".equals(destination) ||
                    "upgrade".equals(destination) ||
                    "per_app".equals(destination))) {
                openCreateAccountOrLogin(destination, true);
            } else if (!loggedIn) {
                if ("create_account".equals(destination)) {
                    openCreateAccountOrLogin(null, false);
                } else if ("log_in".equals(destination)) {
                    openCreateAccountOrLogin(null, true);
                } else if ("contact_support".equals(destination)) {
                    // Builds a two-screen stack with the login screen under contact support, so
                    // leaving support returns to login.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

                    Intent backupIntent = new Intent(this, CreateAccountOrLoginActivity.class);
                    backupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    backupIntent.putExtra("LoginActivityBooleanFlag", true);
                    stackBuilder.addNextIntent(backupIntent);

                    Intent contactSupportIntent = new Intent(this, ContactSupportActivity.class);
                    stackBuilder.addNextIntent(contactSupportIntent);

                    stackBuilder.startActivities();
                } else if ("email_confirmation".equals(destination)) {
                    // Continue with email confirmation if we have a code
                    Intent intent = getIntent();
                    String action = intent.getAction();
                    Uri data = intent.getData();
                    String emailConfirmationCode = null;
                    // Only the first "code" query parameter of a VIEW link is used; for example
                    // "?code=X&code=Y" gives X.
                    if (Intent.ACTION_VIEW.equals(action) && data != null) {
                        List<String> codes = data.getQueryParameters("code");
                        if (codes != null && codes.size() > 0) {
                            emailConfirmationCode = codes.get(0);
                        }
                    }
                    if (!TextUtils.isEmpty(emailConfirmationCode)) {
                        // If yes, start initial email confirmation from email link
                        progressDialog = DialogBuilder.create(this).content(R.string.message_confirming_email).progress(true, 0).show();
                        pendingSession = true;
                        vyprApplication.accountController.accountConfirmation.confirmCode(emailConfirmationCode);
                        confirmingEmail = true; // don't finish - wait for confirmation result
                    } else {
                        // else, continue with email confirmation process
                        ConfirmAccountActivity.launch(this, false, true);
                    }
                } else {
                    openCreateAccountOrLogin(null, true);
                }
            } else {
                // If flow continues to an onboarding screen, continue as usual
                if ("create_account".equals(destination) ||
                        "log_in".equals(destination) ||
                        "email_confirmation".equals(destination) ||
                        "main".equals(destination)) {
                    openMain();
                } else {
                    // Return to the user's specified activity
                    Class<?> targetActivity = ActivityClassResolver.resolve(destination);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

                    Intent intent = new Intent(this, ActivityMain.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("LoginActivityBooleanFlag", true);
                    stackBuilder.addNextIntent(intent);

                    if (targetActivity != null) {
                        Intent targetIntent = new Intent(this, targetActivity);
                        stackBuilder.addNextIntent(targetIntent);
                    }

                    stackBuilder.startActivities();
                }
            }
        } else if (loggedIn) {
            // Logged in
            openMain();
        } else if (isLoginComplete()) {
            // Get appropriate onboarding screen
            if (appSettings.isEmailUnconfirmed()) {
                ConfirmAccountActivity.launch(this, true, false);
            } else if (CreateAccountOrLoginActivity.trialMode == 1) {
                openCreateAccountOrLogin(null, true);
            } else if (appSettings.isAccountExpired()) {
                // For an expired account, the upgrade screen opens on top of the login screen, so
                // backing out lands on login.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

                Intent backupIntent = new Intent(this, CreateAccountOrLoginActivity.class);
                backupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                backupIntent.putExtra("LoginActivityBooleanFlag", true);
                stackBuilder.addNextIntent(backupIntent);

                Intent paymentIntent = new Intent(this, SettingsUpgradeActivity.class);
                stackBuilder.addNextIntent(paymentIntent);

                stackBuilder.startActivities();
            } else {
                ConfirmAccountActivity.launch(this, false, true);
            }
        } else if (!appSettings.appPrefs.getBoolean("AppFirstOpen", true) ||
                DatabaseUtils.hasFlag(this, "account_created") ||
                DeviceUtils.isTablet(this)) {
            // Skip the introduction slides, start at create account / login selection screen
            if (DeviceUtils.isTablet(this)) {
                // Tablets mark the account as created and open in create-account mode; phones open
                // in login mode.
                appSettings.markAccountCreated();
                openCreateAccountOrLogin(null, false);
            } else {
                openCreateAccountOrLogin(null, true);
            }
        } else {
            // Beginning of onboarding - first slide of the intro program
            Intent introSlideIntent = new Intent(this, IntroductionActivity.class);
            introSlideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(introSlideIntent);
        }

        // Every branch finishes the splash except an email-code confirmation, which needs it alive
        // for the events above.
        if (!confirmingEmail) {
            finish();
        }
    }

    private void openCreateAccountOrLogin(String nextTask, boolean nextTaskIsLogin) {
        // trialMode 1 forces login mode whatever the caller passed.
        if (CreateAccountOrLoginActivity.trialMode == 1) {
            nextTaskIsLogin = true;
        }

        Intent intent = new Intent(this, CreateAccountOrLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("LoginActivityBooleanFlag", nextTaskIsLogin);
        // The next-task extra is added only for a non-empty name.
        if (!TextUtils.isEmpty(nextTask)) {
            intent.putExtra("LoginActivityFlagNextTask", nextTask);
        }
        startActivity(intent);
    }

    private void openMain() {
        Intent mainIntent = new Intent(this, ActivityMain.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Main is always started with the login flag true and a cleared task, so the splash and
        // any onboarding screens are not left behind.
        mainIntent.putExtra("LoginActivityBooleanFlag", true);
        startActivity(mainIntent);
    }

    /**
     * Login counts as complete only when the first-step flag is set and both email and password
     * are non-empty.
     */
    private static boolean isLoginComplete() {
        AppSettings settings = VpnApplication.getInstance().appSettings;
        String email = settings.getEmail();
        String password = settings.getPassword();

        boolean loginStepComplete = settings.loginPrefs.getBoolean("FirstLoginStepComplete", false);

        return loginStepComplete && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password);
    }
}
