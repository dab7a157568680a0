/*
 * Base for screens that react to app events. It builds one ReceiverHelper in onCreate, registers
 * it in onPostResume and deregisters it in onPause, and sends the user to login whenever a resume
 * finds no valid session. When an intent carries an "ActionIntent" extra, that inner intent is
 * rebroadcast locally once on the next post-resume, and isResumedFromBL tells subclasses whether
 * that happened. Default handlers request the VPN permission, leave for login or the home screen,
 * and show a toast or the expiry and UBA status dialogs; the rest are no-ops.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.rallerex.vyprvpn.app.common.ReceiverDelegate;
import com.rallerex.vyprvpn.app.common.ReceiverHelper;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.VpnActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.CreateAccountOrLoginActivity;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.NonRecurringAccountExpiredDialog;
import com.rallerex.vyprvpn.app.frontend.ui.fragments.UbaAccountExpirationDialog;

public abstract class UpdatedActivity extends VpnActivity implements ReceiverDelegate {

    /**
     * Starts the query with ?, for a base URI without one. TOKEN_COMPOSED_LINK below appends with
     * & to a base that already has a query.
     */
    private static final String COMPOSED_LINK =
            "%1$s?utm_source=android-vyprvpn-%2$s&utm_medium=application&utm_content=%3$s&utm_campaign=%4$s";

    private static final String TOKEN_COMPOSED_LINK =
            "%1$s&utm_source=android-vyprvpn-%2$s&utm_medium=application&utm_content=%3$s&utm_campaign=%4$s";

    private ReceiverHelper setupReceivers;
    private Intent currentIntent = null;
    /**
     * True only when the latest onPostResume rebroadcast an ActionIntent.
     */
    private boolean resumedFromBL = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per activity instance and reused across every resume and pause.
        setupReceivers = new ReceiverHelper(this, this);
        // Kept so the launch intent's ActionIntent is handled in the first onPostResume.
        currentIntent = getIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a session invalidated while the screen was in the background
        // still leads to login.
        if (!(UserSettingsWrapper.getInstance(this).isSessionValid())) {
            finishActivityToLogOut();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Registered after the resume completes; onPause deregisters it before its superclass
        // call.
        setupReceivers.registerReceivers();

        resumedFromBL = false;

        if (currentIntent != null && currentIntent.getExtras() != null) {
            Intent actionIntent = currentIntent.getParcelableExtra("ActionIntent");
            if (actionIntent != null) {
                resumedFromBL = true;
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(actionIntent);
            }
            // Cleared once read, so a later resume does not rebroadcast the same action.
            currentIntent = null;
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Without this, a new intent delivered to the running activity would never have its
        // ActionIntent handled. onPostResume picks it up after the resume that follows.
        currentIntent = newIntent;
    }

    @Override
    protected void onPause() {
        setupReceivers.deregisterReceivers();
        super.onPause();
    }

    @Override
    public void UserSessionUpdate() {
        // no base implementation
    }

    @Override
    public void ServerPingTimeUpdate(ServerObject server, double pingTime) {
        // no base implementation
    }

    @Override
    public void ServerListUpdate() {
        // no base implementation
    }

    @Override
    public void getFeedbackSendingResult(boolean isOk, String errMessage) {
        // no base implementation
    }

    @Override
    public void LogUpdate() {
        // no base implementation
    }

    @Override
    public void closeMainWindow() {
        // no base implementation
    }

    @Override
    public void getFeedback(String feedback) {
        // no base implementation
    }

    @Override
    public void requestPermission(Intent intent) {
        // A null intent is ignored; a non-null one is started for result.
        if (intent != null) {
            requestVpnServicePermission(intent);
        }
    }

    @Override
    public void finishActivityToLogOut() {
        Intent intent = new Intent(this, CreateAccountOrLoginActivity.class);
        // Unlike VpnActivity.onCreate, which clears the task, CLEAR_TOP only removes activities
        // above an existing login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("LoginActivityBooleanFlag", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void setMapLocation() {
        // no base implementation
    }

    @Override
    public void setMapUrl() {
        // no base implementation
    }

    @Override
    public void requestCloseUI() {
        // Starts the home screen when any screen exists; this activity is not finished.
        goToDesktop();
    }

    @Override
    public void updateLoginData() {
        // no base implementation
    }

    @Override
    public void updateBusy() {
        // no base implementation
    }

    @Override
    public void updateIps() {
        // no base implementation
    }

    @Override
    public void showAuthenticationError(String error) {
        // Shows the error text as a long toast from the base context.
        Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void requestUserLogin() {
        // no base implementation
    }

    @Override
    public void onCreateAccountSuccess() {
        // no base implementation
    }

    @Override
    public void onResendConfirmationResponse(boolean response) {
        // no base implementation
    }

    @Override
    public void onUserAccountExpired() {
        NonRecurringAccountExpiredDialog fragment = NonRecurringAccountExpiredDialog.newInstance();
        // Each call adds a new dialog under the class simple name tag; no existing one is looked
        // up first.
        fragment.show(getSupportFragmentManager(),
                NonRecurringAccountExpiredDialog.class.getSimpleName());
    }

    @Override
    public void onWebPanelUriResponse(String uri) {
        // no base implementation
    }


    @Override
    public void showUbaStatus() {
        showUBAStatusDialog();
    }

    @Override
    public void onWebPanelUpgradeUriResponse(String uri) {
        // no base implementation
        
    }

    @Override
    public void onAccountUnconfirmed() {
        // no base implementation
    }

    @Override
    public void onAccountConfirmed() {
        // no base implementation
    }

    protected boolean isResumedFromBL() {
        // Lets subclasses tell a resume driven by a forwarded action from an ordinary one.
        return resumedFromBL;
    }

    protected void showUBAStatusDialog() {
        UserSettingsWrapper usw = UserSettingsWrapper.getInstance(this);
        // Passes the remaining and maximum UBA data values stored in user settings.
        UbaAccountExpirationDialog newFragment = UbaAccountExpirationDialog.newInstance(
                usw.getRemainingUBAData(), usw.getMaxUBAData());
        newFragment.show(getSupportFragmentManager(), "UbaAccountExpirationDialo");
    }

    protected void openRalleRexLink(String baseUri, String source, String campaignName) {
        // Example: base "B", version "V", source "S" and campaign "C" give
        // "B?utm_source=android-vyprvpn-V&utm_medium=application&utm_content=S&utm_campaign=C".
        final String COMPOSED_LINK = String.format("%1$s?utm_source=android-vyprvpn-%2$s&utm_medium=application" +
                        "&utm_content=%3$s&utm_campaign=%4$s", baseUri, Utils.getAppVersion(this, true), source,
                campaignName);
        openLink(COMPOSED_LINK);
    }

    protected void openRalleRexControlPanelLink(String baseUri, String source, String campaignName) {
        final String COMPOSED_LINK =
                String.format(TOKEN_COMPOSED_LINK, baseUri, Utils.getAppVersion(this, true), source,
                        campaignName);
        openLink(COMPOSED_LINK);
    }

    protected void openLink(final String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }
}
