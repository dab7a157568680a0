/*
 * Handles the log-out control. With no logged-in account, it only clears the activity's
 * logging-out flag. Otherwise it requests log-out at once when the global state counts as
 * disconnected. When it does not, it first shows the LOG_OUT modal, whose action calls the view
 * model's logout().
 */
package com.rallerex.vyprvpn.app.ui;

import android.view.View;

import com.rallerex.vyprvpn.app.common.modals.ModalHelper;

import app.util.AppHelpers;

public final class LogOutClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public LogOutClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int i = MainActivity.requestCode;
        if (!this.activity.getViewModel().accountManager.isLoggedIn()) {
            this.activity.setLoggingOut(false);
            return;
        }
        boolean isDisconnectedState = AppHelpers.isDisconnectedState(this.activity.getViewModel().stateMachine.globalStateManager);
        MainActivity mainActivity = this.activity;
        MainActivityViewModel viewModel = mainActivity.getViewModel();
        if (!isDisconnectedState) {
            ModalHelper.show(mainActivity, ModalHelper.MODAL.LOG_OUT, new MainActivity$onCreate$4$1(0, viewModel, MainActivityViewModel.class, "logout", "logout()V", 0), null, null, 52);
        } else {
            viewModel.requestLogOut();
        }
    }
}
