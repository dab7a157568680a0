/*
 * Handles a tap on the cancel control of the connecting overlay. It asks the view model to stop
 * the attempt in progress, then records that attempt as FAILED, with a user-terminated debug
 * message, through the business-logic layer's Mixpanel state and event calls.
 */
package com.rallerex.vyprvpn.app.ui;

import android.view.View;

import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicVpn;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;

public final class CancelConnectingListener implements View.OnClickListener {
    public final MainActivity activity;

    public CancelConnectingListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivityViewModel viewModel = this.activity.getViewModel();
        viewModel.disconnectVpnWhileConnecting();
        BusinessLogicVpn businessLogicVpn = viewModel.getBusinessLogicVpn();
        businessLogicVpn.setOpenVpnMixpanelState(11);
        businessLogicVpn.sendConnectionStartedMixpanelEvent(MixpanelHelper.ConnectionResult.FAILED, new DebugMessage(DebugMessage.Message.USER_TERMINATED, "Hit cancel button while connecting", null, null, 28));
    }
}
