/*
 * Base dialog for the app. It implements every ReceiverDelegate callback as a no-op, so subclasses
 * override only the events they need. It registers a fresh ReceiverHelper in onResume and
 * deregisters it in onPause, so callbacks are wired while the dialog is resumed. It also hides the
 * keyboard on dismissal and builds tracked control-panel links that open in a viewer.
 */
package com.rallerex.vyprvpn.app.frontend.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.rallerex.vyprvpn.app.common.ReceiverDelegate;
import com.rallerex.vyprvpn.app.common.ReceiverHelper;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;
import com.rallerex.vyprvpn.app.frontend.UiUtils;

public abstract class VpnDialogFragment extends DialogFragment implements ReceiverDelegate {
    private static final String TAG = VpnDialogFragment.class.getSimpleName();

    /**
     * Joins with & rather than ?, so the base URI must already carry a query string. The four
     * slots are base, app version, source and campaign.
     */
    private static final String TOKEN_COMPOSED_LINK =
            "%1$s&utm_source=android-vyprvpn-%2$s&utm_medium=application&utm_content=%3$s&utm_campaign=%4$s";

    /**
     * Replaced on each onResume; onPause deregisters the instance created by the latest onResume.
     */
    private ReceiverHelper setupReceivers;

    /**
     * Hides virtual keyboard and dismisses the dialog on click
     */
    protected View.OnClickListener mOuterAreaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UiUtils.hideVirtualKeyboard(getActivity(), view);
            // Calls the onDismiss callback directly with the current dialog, after hiding the
            // keyboard for the tapped view.
            onDismiss(getDialog());
        }
    };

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
    public void getStateAndUpdate() {
        // no base implementation
    }

    @Override
    public void getFeedbackSendingResult(boolean isOk, String err) {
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
        // no base implementation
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
        // no base implementation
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
    public void showAuthenticationError(String err) {
        // no base implementation
    }

    @Override
    public void requestUserLogin() {
        // no base implementation
    }

    @Override
    public void onUserAccountExpired() {
        // no base implementation
    }

    @Override
    public void showUbaStatus() {
        // no base implementation
    }

    @Override
    public void finishActivityToLogOut() {
        // no base implementation
    }

    @Override
    public void onCreateAccountSuccess() {
        // no base implementation
    }

    @Override
    public void onResendConfirmationResponse(boolean resendConfirmationResponse) {

    }

    @Override
    public void onWebPanelUriResponse(String uri) {
        // no base implementation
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

    @Override
    public void onResume() {
        super.onResume();
        // A new helper is bound to this delegate and the host activity each time. It must be
        // registered here because onPause always deregisters.
        setupReceivers = new ReceiverHelper(this, getActivity());
        setupReceivers.registerReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on onResume having set setupReceivers, so the two calls must stay paired.
        setupReceivers.deregisterReceivers();
    }

    @Override
    public void dismiss() {
        // Hides the keyboard while the view still exists, before super.dismiss() tears the dialog
        // down.
        UiUtils.hideVirtualKeyboard(getActivity(), getView());
        super.dismiss();
    }

    protected void openRalleRexControlPanelLink(String baseUri, String source, String campaignName) {
        // Example: base "B?t=1", version "V", source "S" and campaign "C" give
        // "B?t=1&utm_source=android-vyprvpn-V&utm_medium=application&utm_content=S&utm_campaign=C".
        final String COMPOSED_LINK =
                String.format(TOKEN_COMPOSED_LINK, baseUri, Utils.getAppVersion(getActivity(), true), source,
                        campaignName);
        openLink(COMPOSED_LINK);
    }

    protected void openLink(final String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Starts an ACTION_VIEW intent for the parsed URI and lets the system pick a handler.
        startActivity(intent);
    }

    protected void runOnUiThread(Runnable runnable) {
        // Posts through the last screen stored by VpnActivity rather than this fragment's own
        // activity, so a VpnActivity must have been created first.
        VpnActivity.getCurrentScreen().runOnUiThread(runnable);
    }
}
