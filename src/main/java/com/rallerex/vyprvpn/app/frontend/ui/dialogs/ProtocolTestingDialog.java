package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState;

/**
 * Shown while the protocols are tested, after the user accepted the offer (VyprActivity). Written
 * from its caller: the test itself is the current program's troubleshooter, started through the
 * troubleshoot state; cancelling the dialog cancels it.
 */
public class ProtocolTestingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        VpnApplication.getInstance().globalStateManager.setTroubleshootState(TroubleshootState.START);
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.troubleshoot)
                .content(R.string.testing_protocols)
                .progress(true, 0)
                .negativeText(android.R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        cancelTesting();
                    }
                })
                .build();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelTesting();
    }

    private void cancelTesting() {
        VpnApplication.getInstance().globalStateManager.setTroubleshootState(TroubleshootState.CANCELLED);
    }
}
