package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.ReceiverDelegate;
import com.rallerex.vyprvpn.app.common.ReceiverHelper;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;
import com.rallerex.vyprvpn.app.frontend.ui.VpnActivity;
import com.rallerex.vyprvpn.app.frontend.ui.VpnFragment;
import com.rallerex.vyprvpn.app.service.businesslogic.UserSession;

/**
 * This is a class that explains how a class has to be setup in order
 * to work with an event-driven backend.
 * Whenever an interesting thing happens in the backend it sends a notification to anyone who is
 * listening in the frontend.
 * This is one such class that listens to those notifications and responds appropriately when
 * the notification arrives.
 */
public abstract class UpdatedFragment extends VpnFragment implements ReceiverDelegate {
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UserSessionUpdate();
        }
    };

    private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getStateAndUpdate();
        }
    };
    /**
     * Kept from onAttach and never cleared, so getProtectedString and getProtectedColor keep using
     * it after detach.
     */
    private Context context;
    private ReceiverHelper setupReceivers;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new helper is created on each resume and deregistered in onPause. Receivers are active
        // only while resumed, and onPause must follow onResume, or the helper is null.
        setupReceivers = new ReceiverHelper(this, getActivity());
        setupReceivers.registerReceivers();

        // Refresh right after registering, so a state change that happened while paused is shown
        // at once.
        getStateAndUpdate();
    }

    @Override
    public void onPause() {
        // Deregister before super.onPause so no broadcast reaches this fragment once pausing
        // begins.
        setupReceivers.deregisterReceivers();
        super.onPause();
    }

    /**
     * Returns an empty string if the fragment was never attached.
     */
    public String getProtectedString(int id) {
        return context != null ? context.getResources().getString(id) :  "";
    }

    /**
     * Returns 0 if the fragment was never attached.
     */
    public int getProtectedColor(int id) {
        return context != null ? context.getResources().getColor(id) :  0;
    }


    /**
     * Most callbacks are no-ops here; subclasses override only the events they care about.
     */
    @Override
    public void UserSessionUpdate() {
        // STUB by default.  Providing default implementation may not make sense
    }

    @Override
    public void ServerPingTimeUpdate(ServerObject server, double result) {
        // STUB by default.  Providing default implementation may not make sense
    }

    @Override
    public void ServerListUpdate() {
        // STUB by default.  Providing default implementation may not make sense
    }

    /**
     * Reads the current state from UserSession rather than from a broadcast, so it gives the same
     * result whenever it is called.
     */
    @Override
    public void getStateAndUpdate() {
        AppConstants.VpnConnectionState state = UserSession.getInstance().getConnectionState();
        updateColorsForConnectionStatus(state);
    }

    /**
     * Also called from onResume, so a subclass's views must exist before the first resume.
     */
    protected abstract void updateColorsForConnectionStatus(AppConstants.VpnConnectionState state);

    @Override
    public void getFeedbackSendingResult(boolean sendingOk, String errorMessage) {
        // STUB by default.  Providing default implementation may not make sense
    }

    @Override
    public void LogUpdate() {
        // STUB by default.  Providing default implementation may not make sense
    }

    @Override
    public void closeMainWindow() {
        // STUB by default.  Providing default implementation may not make sense
    }

    @Override
    public void getFeedback(String message) {
        // STUB by default.  Providing default implementation may not make sense
    }

    @Override
    public void requestPermission(Intent i) {
        // STUB by default.  Providing default implementation may not make sense
    }

    @Override
    public void setMapLocation() {
        // STUB by default.  Providing default implementation may not make sense
    }

    @Override
    public void setMapUrl() {
        // STUB by default.  Providing default implementation may not make sense
    }

    /**
     * Unlike the other callbacks, this default acts: it sends the user to the home screen.
     */
    @Override
    public void requestCloseUI() {
        VpnActivity.goToDesktop();
    }

    @Override
    public void updateLoginData() {
        // STUB by default.  Providing default implementation may not make sense
    }

    @Override
    public void updateBusy() {
        // STUB by default.  Providing default implementation may not make sense
    }

    @Override
    public void updateIps() {
        // STUB by default.  Providing default implementation may not make sense
    }

    @Override
    public void showAuthenticationError(String message) {
        //  Providing default implementation may not make sense
    }

    @Override
    public void requestUserLogin() {
        // STUB by default.  Providing default implementation may not make sense
    }

    @Override
    public void finishActivityToLogOut() {
        // STUB by default.  Providing default implementation may not make sense
    }

    @Override
    public void showUbaStatus() {

    }

    @Override
    public void onCreateAccountSuccess() {
        //  Providing default implementation may not make sense
    }

    @Override
    public void onResendConfirmationResponse(boolean success) {
        //  Providing default implementation may not make sense
    }

    @Override
    public void onUserAccountExpired() {

    }

    @Override
    public void onWebPanelUriResponse(String response) {

    }

    @Override
    public void onWebPanelUpgradeUriResponse(String response) {

    }

    @Override
    public void onAccountUnconfirmed() {
        // STUB by default.
    }

    @Override
    public void onAccountConfirmed() {
        // STUB by default.
    }
}
