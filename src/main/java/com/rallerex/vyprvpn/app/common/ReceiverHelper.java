/*
 * Keeps a list of broadcast action names, each paired with one receiver, and registers or
 * unregisters all of them with the local broadcast manager of the given context in one call.
 * Entries come from addReceiver or from the delegate constructor, which maps each business-logic
 * broadcast to a ReceiverDelegate method. addReceiver replaces any entry with the same action, so
 * each action has at most one receiver. The list is read only when registering or deregistering,
 * so entries should be added before registerReceivers.
 */
package com.rallerex.vyprvpn.app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A helper class to register and deregister receivers.
 * Use this in place of using register and deregister manually.
 * <p>
 * ex:
 * <pre>
 * <code>
 * ReceiverHelper receiverHelper = new ReceiverHelper(this.getActivity());
 * receiverHelper.addReceiver("event constant", receiver);
 * receiverHelper.registerReceivers();
 *
 * // in onDestroy or other breakpoint function
 * receiverHelper.deregisterReceivers();
 *
 * </code>
 * </pre>
 */
public class ReceiverHelper {
    /**
     * One action name with its receiver; both fields are final, so replacing a receiver means
     * adding a new pair.
     */
    private static class ReceiverPair {
        public final String broadcastConstant;
        public final BroadcastReceiver receiver;

        public ReceiverPair(String broadcastConstant, BroadcastReceiver receiver) {
            this.broadcastConstant = broadcastConstant;
            this.receiver = receiver;
        }
    }

    private final Context context;
    /**
     * At most one pair per action name, kept in insertion order.
     */
    private final ArrayList<ReceiverPair> receiverPairs = new ArrayList<>();

    public ReceiverHelper(Context context) {
        this.context = context;
    }

    /**
     * The older screens' form: the delegate gets each broadcast that the business logic sends
     * (BusinessLogicUi) under the matching ReceiverDelegate method.
     */
    public ReceiverHelper(final ReceiverDelegate delegate, Context context) {
        this(context);
        // Each on call adds one pair; listing an action twice would keep only the later handler.
        on(BroadcastEventConstants.LOGOUT_BROADCAST, intent -> delegate.finishActivityToLogOut());
        on(BroadcastEventConstants.LOG_EVENT, intent -> delegate.LogUpdate());
        on(BroadcastEventConstants.USER_SESSION_UPDATE, intent -> delegate.UserSessionUpdate());
        on(BroadcastEventConstants.SERVER_LIST_UPDATED, intent -> delegate.ServerListUpdate());
        // Success defaults to false when the extra is missing; the second argument is always null
        // here.
        on(BroadcastEventConstants.FEEDBACK_SENDING_RESULT, intent -> delegate.getFeedbackSendingResult(
                intent.getBooleanExtra(BroadcastEventConstants.ARG_SUCCESS, false), null));
        on(BroadcastEventConstants.CONNECTION_STATE_UPDATE, intent -> delegate.getStateAndUpdate());
        // The permission intent travels as a parcelable extra and is passed on as it is.
        on(BroadcastEventConstants.GET_PERMISSION, intent -> delegate.requestPermission(
                (Intent) intent.getParcelableExtra(BroadcastEventConstants.ARG_PERM_INTENT)));
        on(BroadcastEventConstants.CMD_REQUEST_CLOSE_UI, intent -> delegate.requestCloseUI());
        on(BroadcastEventConstants.CMD_UPDATE_LOGIN_DATA, intent -> delegate.updateLoginData());
        on(BroadcastEventConstants.CMD_UPDATE_BUSY, intent -> delegate.updateBusy());
        on(BroadcastEventConstants.CMD_UPDATE_IPS, intent -> delegate.updateIps());
        // The message is not in the intent; it is read from the BusinessLogic singleton when the
        // broadcast arrives.
        on(BroadcastEventConstants.USER_AUTH_FAILURE, intent -> delegate.showAuthenticationError(
                com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic.getInstance().getLastErrorMessage()));
        on(BroadcastEventConstants.CMD_REQUEST_USER_LOGIN, intent -> delegate.requestUserLogin());
        on(BroadcastEventConstants.CREATE_ACCOUNT_SUCCESS, intent -> delegate.onCreateAccountSuccess());
        // True only when the serializable extra equals ApiResult.RESULT_OK, so a missing extra
        // counts as false.
        on(BroadcastEventConstants.RESEND_CONFIRMATION_RESPONSE, intent -> delegate.onResendConfirmationResponse(
                com.rallerex.vyprvpn.app.service.apicalls.ApiResult.RESULT_OK.equals(
                        intent.getSerializableExtra(BroadcastEventConstants.ARG_CONFIRMATION_RESULT))));
        on(BroadcastEventConstants.USER_ACCOUNT_EXPIRED, intent -> delegate.onUserAccountExpired());
        on(BroadcastEventConstants.WEB_PANEL_URI_RESPONSE, intent -> delegate.onWebPanelUriResponse(
                intent.getStringExtra(BroadcastEventConstants.ARG_URI)));
        on(BroadcastEventConstants.WEB_PANEL_UPGRADE_URI_RESPONSE, intent -> delegate.onWebPanelUpgradeUriResponse(
                intent.getStringExtra(BroadcastEventConstants.ARG_URI)));
        on(BroadcastEventConstants.SHOW_UBA_STATUS, intent -> delegate.showUbaStatus());
        on(BroadcastEventConstants.SETTINGS_API_ACCOUNT_UNCONFIRMED, intent -> delegate.onAccountUnconfirmed());
        on(BroadcastEventConstants.SETTINGS_API_ACCOUNT_CONFIRMED, intent -> delegate.onAccountConfirmed());
    }

    /**
     * Lambda-friendly callback, since BroadcastReceiver is an abstract class and cannot be written
     * as a lambda.
     */
    private interface OnIntent {
        void run(Intent intent);
    }

    /**
     * Wraps the action in an anonymous receiver and adds it through addReceiver, so the
     * replace-by-action rule applies.
     */
    private void on(String broadcastConstant, final OnIntent action) {
        addReceiver(broadcastConstant, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                action.run(intent);
            }
        });
    }

    public void addReceiver(String broadcastConstant, BroadcastReceiver receiver) {
        // Removing first keeps one pair per action name.
        removeReceiver(broadcastConstant);
        receiverPairs.add(new ReceiverPair(broadcastConstant, receiver));
    }

    public void removeReceiver(String broadcastConstant) {
        // Iterator.remove lets entries be dropped during the loop without a
        // ConcurrentModificationException.
        for (Iterator<ReceiverPair> iter = receiverPairs.iterator(); iter.hasNext();) {
            ReceiverPair receiverPair = iter.next();
            if (receiverPair.broadcastConstant.equals(broadcastConstant)) {
                iter.remove();
            }
        }
    }

    public void registerReceivers() {
        for (ReceiverPair receiverPair : receiverPairs) {
            // Each receiver gets a filter for its own action only.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiverPair.receiver, new IntentFilter(receiverPair.broadcastConstant));
        }
    }

    /**
     * The pairs stay in the list, so registerReceivers can be called again later.
     */
    public void deregisterReceivers() {
        for (ReceiverPair receiverPair : receiverPairs) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiverPair.receiver);
        }
    }
}
