/*
 * Reacts to each connection status sent to the main activity, and does nothing once the activity
 * is finishing. For a state outside the business-logic UI set, it opens or refreshes the progress
 * overlay, labelled by the disconnect or by the connection step, unless troubleshooting is active.
 * For a state inside the set, it closes the overlay or refreshes the main UI, reports a finished
 * troubleshoot run once, and swaps the bottom-navigation connection icons. The overlay's cancel
 * action is a CancelConnectingListener, so cancelling goes through the view model's
 * disconnect-while-connecting path.
 */
package com.rallerex.vyprvpn.app.ui;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.modals.ModalHelper;
import com.rallerex.vyprvpn.app.common.states.ConnectionState;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi;
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState;

import app.callbacks.TroubleshootStartAction;

import androidx.core.content.res.ResourcesCompat;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

import connection.ConnectionStatus;

import app.util2.AppDialogs;

/**
 * Shows the connecting or disconnecting overlay for states outside
 * BusinessLogicUi.Companion.getConnectionStates(), and updates the UI for states inside it.
 */
public final class ConnectionStateObserver implements Function1<Object, Object> {
    public final MainActivity activity;

    public ConnectionStateObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        // The cast and the null check make a null or non-ConnectionStatus argument fail at once,
        // before the finishing check.
        ConnectionStatus state = (ConnectionStatus) obj;
        Intrinsics.checkNotNull(state);
        MainActivity mainActivity = this.activity;
        // A finishing activity gets no overlay and no UI change, so states that arrive after close
        // are dropped.
        if (!mainActivity.isFinishing()) {
            Timber.Forest logHolder = Timber.Forest;
            logHolder.d("Received state in main activity: %s", state);
            if (!ArraysKt.contains(BusinessLogicUi.Companion.getConnectionStates(), state.getConnectionState())) {
                // While troubleshooting runs, an intermediate state is only logged and the overlay
                // is left as it is.
                if (mainActivity.getGlobalStateManager().isTroubleshootActive()) {
                    logHolder.d("refreshConnectionModal blocked, is troubleshooting, state is " + state);
                } else {
                    logHolder.d("Showing overlay for %s", state);
                    // z marks a disconnect in progress. It picks the label, and its negation is
                    // passed twice to AppDialogs.show, so the disconnecting overlay passes false
                    // for both flags and the connecting overlay passes true.
                    boolean z = state.getConnectionState() == ConnectionState.DISCONNECTING;
                    int labelId;
                    // The disconnecting label is used only while no troubleshooting runs;
                    // otherwise a DISCONNECTING state shows the current step's label.
                    if (z && !mainActivity.getGlobalStateManager().isTroubleshootActive()) {
                        labelId = R.string.btn_disconnecting_label;
                    } else {
                        // label for the current step of the connection attempt
                        switch (state.getStep().ordinal()) {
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
                                throw new NoWhenBranchMatchedException();
                        }
                    }
                    AppDialogs.show(mainActivity, labelId, !z, new CancelConnectingListener(mainActivity), !z, null);
                }
            } else if (!ArraysKt.contains(BusinessLogicUi.Companion.getConnectionStates(), state.getConnectionState())) {
                logHolder.d("Ignoring connection state");
            } else {
                // While troubleshooting runs, the overlay is only dismissed, and the UI-state
                // update is not launched.
                if (mainActivity.getGlobalStateManager().isTroubleshootActive()) {
                    AppDialogs.dismiss();
                } else {
                    mainActivity.updateUiConnectionState();
                }
                // The troubleshoot result is read and reset to NONE under the activity's monitor,
                // so two calls of this observer cannot both show the failure or success modal.
                synchronized (mainActivity) {
                    TroubleshootState troubleshootState = mainActivity.getGlobalStateManager().getTroubleshootState().getValue();
                    if (troubleshootState == TroubleshootState.FAILURE) {
                        // The failure modal gets a TroubleshootStartAction for this activity as
                        // its action; the success modal gets none.
                        ModalHelper.INSTANCE.showTextModal(mainActivity, ModalHelper.MODAL.TROUBLESHOOT_FAILED, new TroubleshootStartAction(mainActivity, 0), null, null);
                        mainActivity.getGlobalStateManager().setTroubleshootState(TroubleshootState.NONE);
                    } else if (troubleshootState == TroubleshootState.SUCCESS) {
                        ModalHelper.INSTANCE.showTextModal(mainActivity, ModalHelper.MODAL.TROUBLESHOOT_SUCCESS, null, null, null);
                        mainActivity.getGlobalStateManager().setTroubleshootState(TroubleshootState.NONE);
                    }
                }
                // Only CONNECTED and TRIGGER_CONNECTED get the connected icon pair; any other
                // state that reaches this point gets the disconnected pair.
                if (state.getConnectionState() == ConnectionState.CONNECTED || state.getConnectionState() == ConnectionState.TRIGGER_CONNECTED) {
                    mainActivity.getBinding().bottomNavItem1.setIcon(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.ic_bottom_nav_connection_unselected, null));
                    mainActivity.getBinding().bottomNavItem1.setIconSelected(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.ic_bottom_nav_connection_selected, null));
                } else {
                    mainActivity.getBinding().bottomNavItem1.setIcon(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.ic_bottom_nav_connection_disconnected_unselected, null));
                    mainActivity.getBinding().bottomNavItem1.setIconSelected(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.ic_bottom_nav_connection_disconnected_selected, null));
                }
            }
        }
        // Unit is returned on every path because the Function1 contract needs a value.
        return Unit.INSTANCE;
    }
}
