package com.rallerex.vyprvpn.app.frontend.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.VpnService;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.config.Constants;
import com.rallerex.vyprvpn.app.common.config.lifecycle.ExitHandler;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;
import com.rallerex.vyprvpn.app.frontend.ui.activities.ContactSupportActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.ConfirmAccountActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.CreateAccountOrLoginActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.ForgotPasswordActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsUpgradeActivity;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.NonRecurringAccountExpiredDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.AccountExpiringWarningDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.DialogBuilder;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.ProtocolTestingDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.SimpleAlertDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.accountlock.AccountLockDialog;
import com.rallerex.vyprvpn.app.service.events.AccountLockedEvent;
import com.rallerex.vyprvpn.app.service.events.CloseUiEvent;
import com.rallerex.vyprvpn.app.service.events.DeviceNotConnectedEvent;
import com.rallerex.vyprvpn.app.service.events.ProtocolTestingEvent;
import com.rallerex.vyprvpn.app.service.events.UbaStatusEvent;
import com.rallerex.vyprvpn.app.service.events.UserAcknowledgeDialogEvent;
import com.rallerex.vyprvpn.app.service.events.UserAcknowledgeToastEvent;
import com.rallerex.vyprvpn.app.service.events.VirtualInterfaceErrorEvent;
import com.rallerex.vyprvpn.app.service.events.VpnPermissionEvent;

import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract activity superclass for VyprVPN.
 */
public abstract class VyprActivity extends AppCompatActivity {

    /**
     * The most-recent active instance of {@code VyprActivity}.
     * It should be functionally equivalent to the most-recent active instance of its subclasses.
     */
    private static VyprActivity activeInstance;

    public static VyprActivity getCurrentScreen() {
        return activeInstance;
    }

    /**
     * Intents that need to be processed.
     */
    private Intent pendingIntent = null;

    /**
     * Sets content view based on {@code R.bool.portrait_only}.
     * @param layoutResId Layout Resource ID
     */
    @Override
    public void setContentView(int layoutResId) {
        // The portrait_only resource forces portrait on every device, tablets included, and is
        // applied before the layout is inflated so it is laid out in that orientation.
        if (getResources().getBoolean(R.bool.portrait_only) ) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.setContentView(layoutResId);
    }

    /**
     * On create, set the activeInstance and lock the orientation, if necessary.
     * @param savedInstanceState Saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activeInstance is also set in onStart and onResume, so it follows whichever activity
        // came forward last. It is never reset to null here, so it can still point to an activity
        // that has since finished.
        activeInstance = this;

        // Users who are not logged in are sent to the login screen
        if ( ! ( this instanceof CreateAccountOrLoginActivity )
            && ! (this instanceof ConfirmAccountActivity )
            && ! (this instanceof ContactSupportActivity)
            && ! VpnApplication.getInstance().userManager.isLoggedIn()
            && ! (this instanceof ForgotPasswordActivity)
            && ! (this instanceof SettingsUpgradeActivity)) {
            // This exemption list must stay in step with the one in redirectToLoginIfNeeded, or an
            // activity could bounce between the two checks.
            Intent myIntent = new Intent(this, CreateAccountOrLoginActivity.class);
            // NEW_TASK with CLEAR_TASK empties the back stack. onDestroy matches this exact flag
            // pair to call the exit handler, so changing it changes when onExit runs.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            myIntent.putExtra("LoginActivityBooleanFlag", true);
            startActivity(myIntent);
            // This activity finishes without storing its intent, so any "command" extra it was
            // launched with is dropped.
            finish();
        } else {
            lockOrientationIfNeeded();
            // The launch intent is only held here; onPostResume acts on it once the activity is
            // visible.
            this.pendingIntent = getIntent();
        }
    }

    /**
     * Lock the orientation if necessary.
     */
    public void lockOrientationIfNeeded() {
        // Unlike portrait_only, this lock is skipped on tablets.
        if (getResources().getBoolean(R.bool.lock_in_portrait_mode) && !DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Set the pending intent.
     * @param intent new intent to process.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A newer intent replaces one not yet handled, so only the last command survives.
        // getIntent() is not updated, so onDestroy still checks the original launch flags.
        this.pendingIntent = intent;
    }


    /**
     * Process the activity result from the VPN permission dialog.
     * @param requestCode Request code
     * @param resultCode Result code
     * @param data Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11 is the request code of the VPN permission request
        if (requestCode == 11 ) {
            // Request code 11 pairs with the startActivityForResult call in
            // onVpnPermissionRequest. Any result other than RESULT_OK, cancel included, counts as
            // denied.
            if (resultCode == Activity.RESULT_OK) {
                VpnApplication.getInstance().vpnController.connectionManager.onVpnPermissionGranted();
            } else { // any other result
                VpnApplication.getInstance().vpnController.connectionManager.onVpnPermissionDenied();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On start, set the activeInstance and register to receive events.
     */
    @Override
    public void onStart() {
        super.onStart();
        activeInstance = this;
        EventBus.getDefault().register(this);
    }

    /**
     * On stop, unregister to receive events.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * On resume, set the activeInstance and redirect to login if needed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Constants.useAdjust()) {
            // Notify the Adjust SDK that the app has resumed
            Adjust.onResume();
        }

        activeInstance = this;

        // This runs after activeInstance is set, so an activity that finishes here still becomes
        // activeInstance.
        redirectToLoginIfNeeded();
    }

    /**
     * On destroy, notify the exit handler if this activity was started as a new task.
     */
    @Override
    protected void onDestroy() {
        Intent oldIntent = getIntent();
        // The flags are compared for exact equality, so an intent carrying any extra flag, such as
        // the CLEAR_TOP one from redirectToLoginIfNeeded, never triggers onExit.
        if (oldIntent != null && oldIntent.getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
            VpnApplication application = VpnApplication.getInstance();
            if (application != null) {
                ExitHandler helper = application.exitHandler;
                if (helper != null) {
                    helper.onExit();
                }
            }
        }

        super.onDestroy();
    }

    /**
     * Check if the user needs a redirect to login.
     */
    protected final void redirectToLoginIfNeeded() {
        if ( ! ( this instanceof ForgotPasswordActivity )
                && ! ( this instanceof ContactSupportActivity )
                && ! ( this instanceof CreateAccountOrLoginActivity )
                && ! ( this instanceof ConfirmAccountActivity )
                && ! VpnApplication.getInstance().userManager.isLoggedIn()
                && ! ( this instanceof SettingsUpgradeActivity )) {
            Intent myIntent = new Intent(this, CreateAccountOrLoginActivity.class);
            // Unlike onCreate, this keeps the task and uses CLEAR_TOP, so leaving the login screen
            // opened from here does not call the exit handler.
            myIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK );
            myIntent.putExtra("LoginActivityBooleanFlag", true);
            startActivity(myIntent);
            finish();
        }
    }

    /**
     * On post resume, process pending intent and cancel it.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The getExtras() check guards hasExtra. An intent without "command" is kept and rechecked
        // on every later resume.
        if (this.pendingIntent != null && this.pendingIntent.getExtras() != null
                && pendingIntent.hasExtra("command")) {
            Intent intent = null;
            boolean hasCommandExtra = pendingIntent.hasExtra("command_extra")
                    && pendingIntent.getParcelableExtra("command_extra") != null;
            // A missing "command" reads as 0, which does nothing.
            int command = pendingIntent.getIntExtra("command", 0);
            // VpnService.prepare is only called when command_extra holds a value. For command 1
            // without it, the intent stays null and onVpnPermissionRequest ignores it.
            if (hasCommandExtra && command == 1) {
                intent = VpnService.prepare(this);
                if (intent == null) {
                    // The VPN permission has already been granted
                    VpnApplication.getInstance().vpnController.connectionManager.onVpnPermissionGranted();
                    // Permission was already granted, so no request is made and the pending intent
                    // is consumed here.
                    this.pendingIntent = null;
                    return;
                }
            }
            switch (command) {
                case 1:
                    EventBus.getDefault().post(new VpnPermissionEvent(intent));
                    break;
                case 2:
                    EventBus.getDefault().post(new VirtualInterfaceErrorEvent());
                    break;
                case 3:
                    EventBus.getDefault().post(new ProtocolTestingEvent());
                    break;
                case 0:
                default: // do nothing;
                    break;
            }
            // Clearing it stops the same command from running again on the next resume.
            this.pendingIntent = null;
        }
    }

    /**
     * On pause, restart the application timer.
     */
    @Override
    protected void onPause() {
        VpnApplication application = VpnApplication.getInstance();
        // A cancelled java.util.Timer cannot schedule tasks again, so a fresh Timer must be
        // created before startTimer.
        application.timer.cancel();
        application.timer.purge();
        application.timer = new Timer();
        application.startTimer(0L);

        super.onPause();

        if (Constants.useAdjust()) {
            // Notify the Adjust SDK that the app has paused
            Adjust.onPause();
        }
    }

    /**
     * Request the VPN permission.
     * @param event VPN permission event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnPermissionRequest(VpnPermissionEvent event) {
        Intent intent = event.intent;
        // A null intent means nothing needs asking, so no request is made.
        if (intent != null) {
            try {
                // ActivityNotFoundException is thrown when no activity handles the VPN consent
                // intent.
                startActivityForResult(intent, 11);
            } catch (ActivityNotFoundException ex) {
                // Not supported by the operating system.
                SimpleAlertDialog.newInstance(this.getResources().getString(R.string.vpn_is_not_supported))
                        .show(getSupportFragmentManager(), "VyprSimpleAlert");
            }
        }
    }

    /**
     * Put the app in the background by starting the home screen.
     * @param closeUiEvent Close Ui Event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseUiRequest(CloseUiEvent closeUiEvent) {
        // simulate home button pushed
        if (activeInstance != null) {
            // Starting the home activity sends the app to the background without finishing any
            // activity. It is launched through activeInstance rather than this.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK is needed because the home activity runs in a different task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activeInstance.startActivity(intent);
        }
    }

    /**
     * Send user acknowledge toast request.
     * @param event UserAcknowledgeEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
     public void onUserAcknowledgeToastRequest(UserAcknowledgeToastEvent event) {
        showSimpleAlert(event.message);
    }

    /**
     * Send user acknowledge dialog request.
     * @param event UserAcknowledgeDialogEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAcknowledgeDialogRequest(UserAcknowledgeDialogEvent event) {
        // Every simple alert uses the "VyprSimpleAlert" tag, so several can be shown at once under
        // the same tag.
        SimpleAlertDialog.newInstance(event.message).show(getSupportFragmentManager(), "VyprSimpleAlert");
    }

    /**
     * Display device not connected toast.
     * @param event DeviceNotConnectedEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNotConnected(DeviceNotConnectedEvent event) {
        Toast.makeText(getBaseContext(),
                getResources().getString(R.string.vpn_err_no_network),
                Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Start a SimpleAlert Dialog with the error info and notify the connection manager.
     * @param event VirtualInterfaceErrorEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVirtualInterfaceError(VirtualInterfaceErrorEvent event) {
        // The dialog is shown before the connection manager is told, so the user sees the error
        // whatever that call does.
        SimpleAlertDialog.newInstance(getString(R.string.lollipop_vpn_error_header), getString(R.string.lollipop_vpn_error_info))
                .show(getSupportFragmentManager(), "VyprSimpleAlert");
        VpnApplication.getInstance().vpnController.connectionManager.onVirtualInterfaceError();
    }

    /**
     * Show the account lock dialog.
     * @param event AccountLockedEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountLockedEvent(AccountLockedEvent event) {
        AccountLockDialog.newInstance(event.details).show(getSupportFragmentManager(), "AccountLockDialog");
    }

    /**
     * Show the UBA Status.
     * @param event UbaStatusEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUbaStatus(UbaStatusEvent event) {
        showSimpleAlert(event.message);
    }

    /**
     * Starts a SimpleAlertDialog.
     * @param message to display in the dialog
     */
    protected final void showSimpleAlert(String message) {
        SimpleAlertDialog.newInstance(message).show(getSupportFragmentManager(), "VyprSimpleAlert");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProtocolTestingEvent(ProtocolTestingEvent event) {
        // It is kept in a final local so the anonymous callback can reach the fragment manager.
        final AppCompatActivity activity = this;
        MaterialDialog.SingleButtonCallback positiveListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                // The offer dialog is closed before the testing dialog opens, so the two never
                // overlap.
                dialog.cancel();
                DialogFragment fragment = new ProtocolTestingDialog();
                fragment.show(activity.getSupportFragmentManager(),
                        "PROTOCOL_TESTING");
            }
        };

        // display dialog offering to test the protocols
        new DialogBuilder(this).create(Integer.valueOf(R.string.troubleshoot_connection),
                R.string.troubleshoot_connection_content,
                Integer.valueOf(R.string.troubleshoot),
                Integer.valueOf(R.string.no_thanks),
                positiveListener)
                .show();
    }

    /**
     * Show the forgot password dialog.
     */
    protected final void showForgotPasswordDialog() {
        SimpleAlertDialog.newInstance(getString(R.string.forgot_pass_dialog_title), getString(R.string.forgot_pass_dialog_text))
                .show(getSupportFragmentManager(), "VyprSimpleAlert");
    }

    public final void showAccountExpiryDialog(boolean expired) {
        if (expired) {

            // Separate tags keep the expired and expiring dialogs apart in the fragment manager.
            DialogFragment fragment = NonRecurringAccountExpiredDialog.newInstance();
            fragment.show(getSupportFragmentManager(), "NonRecurringAccountExpiredDialog");
        } else {
            DialogFragment fragment = AccountExpiringWarningDialog.newInstance();
            fragment.show(getSupportFragmentManager(), "AccountExpiringWarningDialog");
        }
    }

    public void setAdjustResizeInput() {
        // Despite the method name, this sets only the keyboard state, kept hidden, and sets no
        // resize mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
