/*
 * Maps each AccountError raised during sign-in to a text modal. Each modal carries an action that
 * logs out, opens subscription management, or runs a TroubleshootResetAction or a DispatchedThunk
 * for the activity.
 */
package com.rallerex.vyprvpn.app.ui;

import com.rallerex.vyprvpn.app.common.modals.ModalHelper;
import com.rallerex.vyprvpn.app.common.states.AccountError;

import app.callbacks.TroubleshootResetAction;

import kotlin.jvm.functions.Function1;

import kotlin.NoWhenBranchMatchedException;

import kotlin.Unit;

import app.tasks.DispatchedThunk;

import timber.log.Timber;

public final class LoginErrorHandler implements Function1<AccountError, Unit> {
    public final MainActivity activity;

    public LoginErrorHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke(AccountError error) {
        Timber.d("CRASHINVESTIGATION: Received login error: %s", error);
        // The case number is the ordinal plus one, so the first constant is case 1 and the sixth
        // is case 6. Null maps to -1 and, like any seventh constant, falls to default and throws
        // NoWhenBranchMatchedException, so adding an AccountError needs a case here.
        switch (error == null ? -1 : error.ordinal() + 1) {
            case 1:
                // The LOGIN_EXPIRED modal's action calls the view model's requestLogOut().
                ModalHelper.INSTANCE.showTextModal(this.activity, ModalHelper.MODAL.LOGIN_EXPIRED, () -> { this.activity.getViewModel().requestLogOut(); return Unit.INSTANCE; }, null, null);
                break;
            case 2:
                // UPDATE_BILLING is the only case whose action is a TroubleshootResetAction.
                ModalHelper.INSTANCE.showTextModal(this.activity, ModalHelper.MODAL.UPDATE_BILLING, new TroubleshootResetAction(this.activity, 0), null, null);
                break;
            case 3:
                // The on-hold and grace-period modals share one action, which opens subscription
                // management.
                ModalHelper.INSTANCE.showTextModal(this.activity, ModalHelper.MODAL.SUBSCRIBE_ON_HOLD, () -> { this.activity.getViewModel().openSubscriptionManagement(); return Unit.INSTANCE; }, null, null);
                break;
            case 4:
                ModalHelper.INSTANCE.showTextModal(this.activity, ModalHelper.MODAL.SUBSCRIBE_IN_GRACE_PERIOD, () -> { this.activity.getViewModel().openSubscriptionManagement(); return Unit.INSTANCE; }, null, null);
                break;
            case 5:
                // USER_ERROR puts the DispatchedThunk in the positive slot; case 6 puts the same
                // kind of action in the negative slot.
                ModalHelper.INSTANCE.showTextModal(this.activity, ModalHelper.MODAL.USER_ERROR, new DispatchedThunk(this.activity, 2), null, null);
                break;
            case 6:
                // Unlike the other cases, the action is the negative one (contact support), on
                // the modal the sign-in shows for an existing subscription.
                ModalHelper.INSTANCE.showTextModal(this.activity, ModalHelper.MODAL.WAIT_AND_LOGIN_AGAIN, null, new DispatchedThunk(this.activity, 2), null);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return Unit.INSTANCE;
    }
}
