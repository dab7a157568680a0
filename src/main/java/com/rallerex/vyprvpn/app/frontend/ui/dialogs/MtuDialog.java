/*
 * Runs an MTU test as an in-app connection and shows its progress. Creating the dialog starts the
 * connection and subscribes to the app-wide MTU result. The Cancel button, back or a touch outside
 * calls stopTest. A non-loading result swaps the progress text for success or failure and replaces
 * Cancel with an OK button that has no callback. The observer is removed in onDestroy.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import androidx.lifecycle.Observer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.Resource;
import com.rallerex.vyprvpn.app.common.Status;

/**
 * The MTU test of the port screen (written from its caller, SettingsPortActivity, which marks the
 * test running before showing it): the test is a connection made in-app; the dialog shows its
 * progress and then the result. Cancelling stops the test and disconnects.
 */
public class MtuDialog extends DialogFragment {
    public static final String TAG = "MtuDialog";

    /**
     * Kept in a field so the same instance can be unsubscribed in onDestroy.
     */
    private final Observer<Resource<String>> resultObserver = new Observer<Resource<String>>() {
        @Override
        public void onChanged(Resource<String> result) {
            MaterialDialog dialog = (MaterialDialog) getDialog();
            // Loading results change nothing. A result that comes while no dialog exists is
            // dropped.
            if (result == null || dialog == null || result.status == Status.LOADING) {
                return;
            }
            // Any status other than SUCCESS, not only an explicit error, shows the failure text.
            dialog.setContent(result.status == Status.SUCCESS ? R.string.mtu_dialog_success : R.string.mtu_dialog_fail);
            // Cancel is removed once there is a result. After this, closing with OK does not call
            // stopTest; back or a touch outside still does, through onCancel.
            dialog.setActionButton(DialogAction.NEGATIVE, null);
            dialog.setActionButton(DialogAction.POSITIVE, android.R.string.ok);
        }
    };

    public static MtuDialog newInstance() {
        return new MtuDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This runs on every creation of the dialog, including when the fragment recreates it.
        VpnApplication.getInstance().getBusinessLogic().getBusinessLogicUi().connect(AppConstants.ConnectType.UI_IN_APP);
        // observeForever is not tied to a lifecycle, so the observer stays active until onDestroy
        // removes it.
        VpnApplication.getInstance().globalStateManager.getMtuTestResult().observeForever(resultObserver);
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.optimizing_mtu)
                .content(R.string.optimizing_mtu_content)
                .progress(true, 0)
                .negativeText(android.R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        stopTest();
                    }
                })
                .build();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        stopTest();
    }

    @Override
    public void onDestroy() {
        // Without this removal, the app-wide result would keep a reference to this destroyed
        // fragment.
        VpnApplication.getInstance().globalStateManager.getMtuTestResult().removeObserver(resultObserver);
        super.onDestroy();
    }

    private void stopTest() {
        // The running flag is cleared before the disconnect is requested.
        VpnApplication.getInstance().appSettings.setMtuTestRunning(false);
        VpnApplication.getInstance().getBusinessLogic().getBusinessLogicUi().disconnect(AppConstants.ConnectType.UI_IN_APP);
    }
}
