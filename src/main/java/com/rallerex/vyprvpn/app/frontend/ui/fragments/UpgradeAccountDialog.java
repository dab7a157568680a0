/*
 * Dialog offering the user an upgrade, with ok, cancel and upgrade controls; the expiring-warning
 * and expired-account dialogs build on it. Tapping upgrade asks the business logic for a control
 * panel upgrade link and disables the buttons. If no answer arrives within a second, a spinner
 * replaces the upgrade label. The answer comes back as a broadcast whose receiver is registered in
 * onResume. The receiver restores the buttons, then either opens the link or shows an error toast,
 * and in both cases dismisses the dialog.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;

public class UpgradeAccountDialog extends VyprDialogFragment {
    public static final String FRAGMENT_TAG = "NonRecurringAccountExpiredDialog";
    public static final String UBA_ACCOUNT_EXPIRED_FLAG = "UbaAccountExpiredFlag";
    private static final String UTM_CAMPAIGN = "upgrade";
    private static final String UTM_CONTENT = "upgrade-to-unlimited";

    private Button ok;
    private Button upgrade;
    private View cancel;
    private View rootView;
    private Handler mHandler;
    private ProgressBar mUpgradeToUnlimitedSpinner;

    /**
     * Runs on the handler one second after the request. The null check covers a dialog whose view
     * was never inflated.
     */
    private Runnable showSpinnerDelayedRunnable = new Runnable() {
        @Override
        public void run() {
            if(mUpgradeToUnlimitedSpinner != null) {
                // Clearing the label color makes the text vanish while the button keeps its place
                // as the spinner appears.
                upgrade.setTextColor(upgrade.getResources().getColor(R.color.clear_color));
                mUpgradeToUnlimitedSpinner.setVisibility(View.VISIBLE);
            }
        }
    };

    public static UpgradeAccountDialog newInstance() {
        UpgradeAccountDialog dialog = new UpgradeAccountDialog();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nonrecurring_account_expired, container, false);

        mUpgradeToUnlimitedSpinner = (ProgressBar) rootView.findViewById(R.id.progressBar);

        ok = (Button) rootView.findViewById(R.id.accountexpiration_dialog_ok_button);
        ok.setOnClickListener(okListener);

        upgrade = (Button) rootView.findViewById(R.id.accountexpiration_dialog_upgrage_button);
        upgrade.setOnClickListener(upgradeListener);
        cancel = rootView.findViewById(R.id.accountexpiration_cancel_button);
        cancel.setOnClickListener(cancelListener);

        return rootView;
    }

    View.OnClickListener upgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Progress is shown before the request so a second tap can't send another one, because
            // showProgress removes the button listeners.
            showProgress(true);
            UpgradeAccountDialog.this.getBusinessLogic().getBusinessLogicUi().requestWebPanelUpgradeUri();
        }
    };

    /**
     * Passing true detaches all three listeners and schedules the spinner. Passing false restores
     * the listeners, hides the spinner and resets the label to white, which needs an attached
     * activity for its resources.
     */
    public void showProgress(boolean show) {
        if(show) {
            // A new Handler is made for each request and only the latest is kept, so the receiver
            // cancels the runnable that was posted last.
            mHandler = new Handler();
            mHandler.postDelayed(showSpinnerDelayedRunnable, 1000);
            upgrade.setOnClickListener(null);
            ok.setOnClickListener(null);
            cancel.setOnClickListener(null);
        } else {
            mUpgradeToUnlimitedSpinner.setVisibility(View.INVISIBLE);
            upgrade.setTextColor(getActivity().getResources().getColor(R.color.white));
            upgrade.setOnClickListener(upgradeListener);
            ok.setOnClickListener(okListener);
            cancel.setOnClickListener(cancelListener);
        }
    }

    /**
     * Needs rootView, so it only works after onCreateView. It replaces every view in the button
     * frame with a layout holding one upgrade button and points upgrade at it. That way
     * showProgress and the spinner runnable act on the new button.
     */
    protected void hideOkButton() {
        FrameLayout buttonContainer = (FrameLayout) rootView.findViewById(R.id.accountexpiration_dialog_button_frame);
        buttonContainer.removeAllViews();
        View buttonView = getActivity().getLayoutInflater().inflate(R.layout.dialog_upgrade_button, null);
        buttonContainer.addView(buttonView);

        Button upgradeBtn = (Button) buttonView.findViewById(R.id.accountexpiration_dialog_upgrage_button);
        upgradeBtn.setOnClickListener(upgradeListener);
        upgrade = upgradeBtn;

    }

    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpgradeAccountDialog.this.dismiss();
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpgradeAccountDialog.this.dismiss();
        }
    };

    private BroadcastReceiver mWebPanelUpgradeUriResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            // A null value means no link came back and leads to the error branch below.
            String uri = aIntent.getStringExtra("AgrumentMessage");
            showProgress(false);
            if (mHandler != null) {
                // Cancels the spinner if it has not appeared yet, so it can't show up after the
                // response.
                mHandler.removeCallbacks(showSpinnerDelayedRunnable);
            }
            // Collapses the spinner fully; showProgress only made it invisible.
            mUpgradeToUnlimitedSpinner.setVisibility(View.GONE);
            if (uri != null) {
                openRalleRexControlPanelLink(uri, UTM_CONTENT, UTM_CAMPAIGN);
            } else {
                String message = "";
                // a missing network is reported as is, any other failure gets a generic message
                if (getBusinessLogic().getLastErrorMessage().equals(getString(R.string.vpn_err_no_network))) {
                    message = getBusinessLogic().getLastErrorMessage();
                } else {
                    message = getString(R.string.settings_account_uri_request_error);
                }

                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed whether or not a link arrived.
            UpgradeAccountDialog.this.dismiss();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Uses the inherited setupReceivers helper to listen for the response to the link request
        // sent from upgradeListener.
        setupReceivers.addReceiver(BroadcastEventConstants.WEB_PANEL_UPGRADE_URI_RESPONSE, mWebPanelUpgradeUriResponseReceiver);
    }
}
