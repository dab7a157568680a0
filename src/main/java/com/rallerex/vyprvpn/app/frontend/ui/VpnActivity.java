/*
 * Base activity for the app's screens. On creation it sends the user to the login screen when no
 * session is valid. It keeps a static reference to the latest created, started or resumed screen,
 * and routes the VPN permission result and UI events to the business logic. The fragment bases'
 * runOnUiThread posts through that static reference, so it needs at least one screen to have been
 * created. Subclasses supply setScreenConfiguration.
 */
package com.rallerex.vyprvpn.app.frontend.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.ConfirmAccountActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.CreateAccountOrLoginActivity;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi;
import com.rallerex.vyprvpn.app.service.notifications.VyprNotifications;

public abstract class VpnActivity extends FragmentActivity {
    /**
     * Request code that ties the result in onActivityResult to the permission activity started by
     * requestVpnServicePermission.
     */
    private static final int VPN_CONFIRMATION = 11;

    /**
     * Set in onCreate, onStart and onResume and never cleared, so it can refer to a paused or
     * finished screen.
     */
    private static VpnActivity sCurrentScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCurrentScreen = this;
        // The login and account-confirmation screens are exempt from the session check, so they
        // can open without a valid session.
        if (!((Object) this instanceof CreateAccountOrLoginActivity || (Object) this instanceof ConfirmAccountActivity) &&
                !(UserSettingsWrapper.getInstance(this).isSessionValid())) {
            Intent intent = new Intent(this, CreateAccountOrLoginActivity.class);
            // NEW_TASK with CLEAR_TASK clears the task's existing activities, so Back cannot
            // return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("LoginActivityBooleanFlag", true);
            startActivity(intent);
            finish();
        } else {
            // Set only on the branch that keeps the activity. requestWindowFeature must run before
            // any content view is set.
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            // Check if surface lock in portrait mode
            if (getResources().getBoolean(R.bool.lock_in_portrait_mode)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    public void requestVpnServicePermission(Intent intent) {
        startActivityForResult(intent, VPN_CONFIRMATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        BusinessLogic mBusinessLogic = BusinessLogic.getInstance();

        if (requestCode == VPN_CONFIRMATION) {
            if (resultCode != RESULT_OK) {
                // Any result other than RESULT_OK, including a cancelled dialog, counts as denial.
                mBusinessLogic.businessLogicUi.vpnPermissionDenied();
            } else {
                mBusinessLogic.businessLogicUi.vpnPermissionGranted();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        sCurrentScreen = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sCurrentScreen = this;
    }

    @Override
    protected void onPause() {
        // Each screen pause reschedules the log batch before the superclass pause runs.
        VpnApplication.getInstance().rescheduleLogBatch();
        super.onPause();
    }

    public static VpnActivity getCurrentScreen() {
        return sCurrentScreen;
    }

    public static void goToDesktop() {
        // Does nothing until some screen has been created, since it needs an activity to start the
        // home intent.
        if (sCurrentScreen != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            sCurrentScreen.startActivity(intent);
        }
    }

    /**
     * Hands a UI event to the business logic (written from its callers: the connection buttons,
     * the unlink and settings screens). The payload is unused by these events.
     */
    public static void dispatchUiEvent(AppConstants.UiEventType event, Object payload) {
        // Reads the business logic through the application instance, unlike onActivityResult,
        // which uses BusinessLogic.getInstance().
        VpnApplication application = VpnApplication.getInstance();
        BusinessLogicUi businessLogicUi = application.getBusinessLogic().getBusinessLogicUi();
        switch (event) {
            case UI_CONNECT:
                businessLogicUi.connect(AppConstants.ConnectType.UI_IN_APP);
                break;
            case UI_DISCONNECT:
                businessLogicUi.disconnect(AppConstants.ConnectType.UI_IN_APP);
                break;
            case UI_LOGOUT:
                businessLogicUi.logOut();
                break;
            case UI_NOTIFICATION_STATE_CHANGED:
                VyprNotifications.getInstance(application).notificationStateChanged(application);
                break;
            // Other event types are ignored here.
            default:
                break;
        }
    }

    public void hideKeyboardFromFocused() {
        View focused = getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so the call
        // is skipped.
        if (focused != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public abstract void setScreenConfiguration(AppConstants.ScreenConfiguration configurationType,
                                                boolean updatedProtectMyMac, boolean whiteHeader);
}
