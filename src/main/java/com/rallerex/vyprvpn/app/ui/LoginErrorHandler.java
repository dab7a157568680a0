package com.rallerex.vyprvpn.app.ui;

import a3.SubscriptionAction;

import com.rallerex.vyprvpn.app.common.modals.ModalHelper;
import com.rallerex.vyprvpn.app.common.states.AccountError;

import app.callbacks.TroubleshootResetAction;

import fd.l_2;

import kotlin.NoWhenBranchMatchedException;

import qc.k;

import app.tasks.DispatchedThunk;

/**
 * Turns an AccountError into the matching modal, one modal per error.
 */
public final class LoginErrorHandler implements l_2 {
    public final MainActivity activity;

    public LoginErrorHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        AccountError p1 = (AccountError) obj;
        int i = MainActivity.requestCode;
        ge.a_2.a.b("CRASHINVESTIGATION: Received login error: %s", p1);
        // A null error maps to -1, so it falls to the default branch and throws, as does any
        // ordinal without a case.
        switch (p1 == null ? -1 : MainActivity.WhenMappings.$SwitchMap$com$rallerex$vyprvpn$app$common$states$AccountError[p1.ordinal()]) {
            case 1:
                // The LOGIN_EXPIRED modal's action calls the view model's logout().
                ModalHelper.show(this.activity, ModalHelper.MODAL.LOGIN_EXPIRED, new MainActivity$onCreate$8$1(0, this.activity.getViewModel(), MainActivityViewModel.class, "logout", "logout()V", 0), null, null, 52);
                break;
            case 2:
                MainActivity mainActivity = this.activity;
                ModalHelper.show(mainActivity, ModalHelper.MODAL.UPDATE_BILLING, new TroubleshootResetAction(mainActivity, 0), null, null, 52);
                break;
            case 3:
                MainActivity mainActivity2 = this.activity;
                ModalHelper.show(mainActivity2, ModalHelper.MODAL.SUBSCRIBE_ON_HOLD, new MainActivity$onCreate$8$3(0, mainActivity2.getViewModel(), MainActivityViewModel.class, "openPlayMarketSubscriptions", "openPlayMarketSubscriptions()V", 0), null, null, 52);
                break;
            case 4:
                MainActivity mainActivity3 = this.activity;
                ModalHelper.show(mainActivity3, ModalHelper.MODAL.SUBSCRIBE_IN_GRACE_PERIOD, new MainActivity$onCreate$8$4(0, mainActivity3.getViewModel(), MainActivityViewModel.class, "openPlayMarketSubscriptions", "openPlayMarketSubscriptions()V", 0), null, null, 52);
                break;
            case 5:
                MainActivity mainActivity4 = this.activity;
                ModalHelper.show(mainActivity4, ModalHelper.MODAL.USER_ERROR, new DispatchedThunk(mainActivity4, 2), null, null, 52);
                break;
            case 6:
                // Unlike the other cases, the action goes in the fourth argument and the last
                // argument is 44, not 52.
                ModalHelper.show(this.activity, ModalHelper.MODAL.SUBSCRIPTION_ALREADY_EXISTS, null, new SubscriptionAction(this.activity, 1), null, 44);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return k.a;
    }
}
