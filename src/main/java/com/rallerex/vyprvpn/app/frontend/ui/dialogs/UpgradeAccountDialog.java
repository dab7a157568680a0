/*
 * Shows an account-expired dialog with dismiss buttons and an upgrade button that asks the
 * business logic for an upgrade URI. Pressing upgrade logs an event, disables all three buttons
 * through showProgress and schedules a spinner to appear after one second. The answer arrives as a
 * WEB_PANEL_URI_RESPONSE broadcast registered in onCreateView. Its receiver restores the buttons,
 * cancels the pending spinner, then either opens the returned URI or shows an error toast, and
 * dismisses the dialog in both cases. hideOkButton replaces the button frame with a lone upgrade
 * button and points upgrade at it.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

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
import com.rallerex.vyprvpn.app.common.AdjustManager;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;

public class UpgradeAccountDialog extends VyprDialogFragment {
    public static final String FRAGMENT_TAG = "NonRecurringAccountExpiredDialog";

    /**
     * Campaign and content values passed along with the upgrade URI when it is opened.
     */
    private static final String UTM_CAMPAIGN = "upgrade";
    private static final String UTM_CONTENT = "upgrade-to-unlimited";

    public static final String UBA_ACCOUNT_EXPIRED_FLAG = "UbaAccountExpiredFlag";

    private ProgressBar mUpgradeToUnlimitedSpinner;

    private Button ok;
    private Button upgrade;

    private View cancel;
    private View rootView;

    /**
     * Created when progress starts, so the receiver can cancel the delayed spinner.
     */
    private Handler mHandler;

    //purposizily show the spinner after a delay of 1 sec
    private Runnable showSpinnerDelayedRunnable = new Runnable() {
        // Hides the upgrade label by giving its text a clear colour and shows the spinner over it;
        // the null checks skip this if the views or the activity are gone when the delay ends.
        public void run() {
            //make sure the views have been created
            if (mUpgradeToUnlimitedSpinner != null && getActivity() != null) {
                upgrade.setTextColor(getActivity().getResources().getColor(R.color.clear_color));
                mUpgradeToUnlimitedSpinner.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    public static UpgradeAccountDialog newInstance() {
        UpgradeAccountDialog simpleDialog = new UpgradeAccountDialog();
        return simpleDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-title style; the inflated layout draws the whole body.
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

        // Registers the receiver through the inherited setupReceivers helper so the URI response
        // reaches this dialog.
        setupReceivers.addReceiver(BroadcastEventConstants.WEB_PANEL_URI_RESPONSE, mWebPanelUpgradeUriResponseReceiver);
        return rootView;
    }

    //displays infinite progress spinner and removes the button listeners to prevent dismissing the dialog
    public void showProgress(boolean show) {
        // Each true call creates a new Handler and stores it for the receiver to cancel; false
        // restores white text and reattaches the same listener objects.
        if (show) {
            // show the spinner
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

    View.OnClickListener upgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdjustManager.logEvent(AdjustManager.Event.UPGRADE_BUTTON_USAGE_NOTIFICATION);
            showProgress(true);
            // The reply comes back later as the broadcast handled by
            // mWebPanelUpgradeUriResponseReceiver.
            getBusinessLogic().getBusinessLogicUi().requestWebPanelUpgradeUri();
        }
    };

    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Everything in the button frame is replaced with a newly inflated upgrade button, and upgrade
     * is repointed so showProgress acts on the new button.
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

    private BroadcastReceiver mWebPanelUpgradeUriResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The URI is read from the extra keyed "AgrumentMessage"; null means the request
            // failed.
            String uri = intent.getStringExtra("AgrumentMessage");
            showProgress(false);
            // Removing the pending runnable means a response within one second never shows the
            // spinner.
            if (mHandler != null) {
                mHandler.removeCallbacks(showSpinnerDelayedRunnable);
            }
            // GONE takes the spinner out of the layout entirely, beyond the INVISIBLE set by
            // showProgress(false).
            mUpgradeToUnlimitedSpinner.setVisibility(View.GONE);
            String message;
            if (uri != null) {
                openRalleRexControlPanelLink(uri, UTM_CONTENT, UTM_CAMPAIGN);
            } else {
                // The no-network error is shown as it is; any other failure gets the generic URI
                // request error text.
                if (getBusinessLogic().getLastErrorMessage()
                                      .equals(getString(R.string.vpn_err_no_network))) {
                    message = getBusinessLogic().getLastErrorMessage();
                } else {
                    message = getString(R.string.settings_account_uri_request_error);
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed whether or not a URI was returned.
            dismiss();
        }
    };
}
