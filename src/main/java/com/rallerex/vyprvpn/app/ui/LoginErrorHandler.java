package com.rallerex.vyprvpn.app.ui;

import com.rallerex.vyprvpn.app.common.modals.ModalHelper;
import com.rallerex.vyprvpn.app.common.states.AccountError;

import app.callbacks.TroubleshootResetAction;

import kotlin.jvm.functions.Function1;

import kotlin.NoWhenBranchMatchedException;

import kotlin.Unit;

import app.tasks.DispatchedThunk;

import timber.log.Timber;

/**
 * Turns an AccountError into the matching modal, one modal per error.
 */
public final class LoginErrorHandler implements Function1<AccountError, Unit> {
    public final MainActivity activity;

    public LoginErrorHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke(AccountError p1) {
        Timber.d("CRASHINVESTIGATION: Received login error: %s", p1);
        // A null error maps to -1, so it falls to the default branch and throws, as does any
        // ordinal without a case.
        switch (p1 == null ? -1 : p1.ordinal() + 1) {
            case 1:
                // The LOGIN_EXPIRED modal's action calls the view model's requestLogOut().
                ModalHelper.INSTANCE.showTextModal(this.activity, ModalHelper.MODAL.LOGIN_EXPIRED, () -> { this.activity.getViewModel().requestLogOut(); return Unit.INSTANCE; }, null, null);
                break;
            case 2:
                MainActivity mainActivity = this.activity;
                ModalHelper.INSTANCE.showTextModal(mainActivity, ModalHelper.MODAL.UPDATE_BILLING, new TroubleshootResetAction(mainActivity, 0), null, null);
                break;
            case 3:
                MainActivity mainActivity2 = this.activity;
                ModalHelper.INSTANCE.showTextModal(mainActivity2, ModalHelper.MODAL.SUBSCRIBE_ON_HOLD, () -> { mainActivity2.getViewModel().openSubscriptionManagement(); return Unit.INSTANCE; }, null, null);
                break;
            case 4:
                MainActivity mainActivity3 = this.activity;
                ModalHelper.INSTANCE.showTextModal(mainActivity3, ModalHelper.MODAL.SUBSCRIBE_IN_GRACE_PERIOD, () -> { mainActivity3.getViewModel().openSubscriptionManagement(); return Unit.INSTANCE; }, null, null);
                break;
            case 5:
                MainActivity mainActivity4 = this.activity;
                ModalHelper.INSTANCE.showTextModal(mainActivity4, ModalHelper.MODAL.USER_ERROR, new DispatchedThunk(mainActivity4, 2), null, null);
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
