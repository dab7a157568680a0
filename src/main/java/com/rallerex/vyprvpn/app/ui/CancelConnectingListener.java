package com.rallerex.vyprvpn.app.ui;

import android.view.View;

import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicVpn;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;

import qd.f_2;

/**
 * Cancels an in-progress connection when the overlay's cancel button is clicked.
 */
public final class CancelConnectingListener implements View.OnClickListener {
    public final MainActivity activity;

    public CancelConnectingListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int i = MainActivity.requestCode;
        MainActivityViewModel viewModel = this.activity.getViewModel();
        // The disconnect coroutine is launched first, then the connect attempt is cancelled and
        // recorded as a user-terminated failure.
        f_2.b(viewModel.appCoroutineScope, null, null, new MainActivityViewModel$disconnectVpnWhileConnecting$1(viewModel, null), 3);
        BusinessLogicVpn businessLogicVpn = viewModel.businessLogicVpn;
        businessLogicVpn.cancelConnect(11);
        businessLogicVpn.logConnectionResult(MixpanelHelper.ConnectionResult.FAILED, new DebugMessage(DebugMessage.Message.USER_TERMINATED, "Hit cancel button while connecting", null, 28));
    }
}
