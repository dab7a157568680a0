package com.rallerex.vyprvpn.app.ui;

import androidx.lifecycle.u_2;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.modals.ModalHelper;
import com.rallerex.vyprvpn.app.common.states.ConnectionState;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi;
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState;

import app.callbacks.TroubleshootStartAction;

import fd.l_2;

import gd.h_2;

import kotlin.NoWhenBranchMatchedException;

import qc.k;

import qd.f_2;

import connection.ConnectionStatus;

import app.util2.AppDialogs;

/**
 * Shows the connecting or disconnecting overlay for states outside
 * BusinessLogicUi.connectionStates, and updates the UI for states inside it.
 */
public final class ConnectionStateObserver implements l_2 {
    public final MainActivity activity;

    public ConnectionStateObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        ConnectionStatus state = (ConnectionStatus) obj;
        int i = MainActivity.requestCode;
        h_2.b(state);
        MainActivity mainActivity = this.activity;
        // Once the activity is finishing, states are ignored.
        if (!mainActivity.isFinishing()) {
            ge.a_2.a_3 logHolder = ge.a_2.a;
            logHolder.b("Received state in main activity: %s", state);
            // States outside the list get the overlay.
            if (!rc.h_2.O(BusinessLogicUi.connectionStates, state.connectionState)) {
                // The overlay is never shown while troubleshooting is active.
                if (mainActivity.getViewModel().troubleshootManager.troubleshootActive()) {
                    logHolder.b("refreshConnectionModal blocked, is troubleshooting, state is " + state);
                } else {
                    logHolder.b("Showing overlay for %s", state);
                    // While disconnecting, both flags passed to AppDialogs.show are false.
                    boolean z = state.connectionState == ConnectionState.DISCONNECTING;
                    int labelId;
                    // The disconnecting label is used only when troubleshootFlag is clear;
                    // otherwise a DISCONNECTING state shows the current step's label.
                    if (z && !mainActivity.getViewModel().troubleshootManager.troubleshootFlag) {
                        labelId = R.string.btn_disconnecting_label;
                    } else {
                        // label for the current step of the connection attempt
                        switch (state.connectingStep.ordinal()) {
                            case 0:
                                labelId = R.string.btn_connecting_label;
                                break;
                            case 1:
                                labelId = R.string.connecting_label_initializing;
                                break;
                            case 2:
                                labelId = R.string.connecting_label_authenticating;
                                break;
                            case 3:
                                labelId = R.string.connecting_label_configuring;
                                break;
                            default:
                                // A step ordinal above 3 throws instead of showing a blank label.
                                throw new NoWhenBranchMatchedException();
                        }
                    }
                    AppDialogs.show(mainActivity, labelId, !z, new CancelConnectingListener(mainActivity), !z, null);
                }
            } else if (!rc.h_2.O(BusinessLogicUi.connectionStates, state.connectionState)) {
                logHolder.b("Ignoring connection state");
            } else {
                // With troubleshootFlag set, the overlay is only dismissed, and the UI-state
                // update is not launched.
                if (mainActivity.getViewModel().troubleshootManager.troubleshootFlag) {
                    mainActivity.dismissConnecting();
                } else {
                    f_2.b(u_2.a(mainActivity), null, null, new MainActivity$updateUiConnectionState$1(mainActivity, null), 3);
                }
                // The troubleshoot state is read and reset to NONE under the activity lock, so
                // each result modal is shown once per result.
                synchronized (mainActivity) {
                    TroubleshootState troubleshootState = mainActivity.getViewModel().troubleshootManager.troubleshootStateHolder.d();
                    if (troubleshootState == TroubleshootState.FAILURE) {
                        ModalHelper.show(mainActivity, ModalHelper.MODAL.TROUBLESHOOT_FAILED, new TroubleshootStartAction(mainActivity, 0), null, null, 52);
                        mainActivity.getTroubleshootViewModel().setState(TroubleshootState.NONE);
                    } else if (troubleshootState == TroubleshootState.SUCCESS) {
                        ModalHelper.show(mainActivity, ModalHelper.MODAL.TROUBLESHOOT_SUCCESS, null, null, null, 60);
                        mainActivity.getTroubleshootViewModel().setState(TroubleshootState.NONE);
                    }
                }
                // CONNECTED and TRIGGER_CONNECTED get the connected icons; every other listed
                // state gets the disconnected icons.
                if (state.connectionState == ConnectionState.CONNECTED || state.connectionState == ConnectionState.TRIGGER_CONNECTED) {
                    mainActivity.getBinding().connectionNavItem.setIcon(r3.f_2.a(R.drawable.ic_bottom_nav_connection_unselected, null, mainActivity.getResources()));
                    mainActivity.getBinding().connectionNavItem.setIconSelected(r3.f_2.a(R.drawable.ic_bottom_nav_connection_selected, null, mainActivity.getResources()));
                } else {
                    mainActivity.getBinding().connectionNavItem.setIcon(r3.f_2.a(R.drawable.ic_bottom_nav_connection_disconnected_unselected, null, mainActivity.getResources()));
                    mainActivity.getBinding().connectionNavItem.setIconSelected(r3.f_2.a(R.drawable.ic_bottom_nav_connection_disconnected_selected, null, mainActivity.getResources()));
                }
            }
        }
        return k.a;
    }
}
