/*
 * Shows a dialog explaining why the account is locked, with the wording and buttons chosen from
 * the LockCode passed to newInstance. onCreateView inflates one of two layouts and fills in title,
 * message and click handlers for that code. For UPDATE_BILLING, the action button asks the
 * business logic for a web panel URI and schedules a delayed spinner. The answer arrives as a
 * broadcast registered in onCreate, and onWebPanelUriResponse cancels the spinner. It then either
 * opens the link and dismisses, or shows a toast and re-arms the button so the user can retry.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs.accountlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;
import com.rallerex.vyprvpn.app.frontend.ui.activities.ContactSupportActivity;

public class AccountLockDialog extends VyprDialogFragment {

    /**
     * Arguments-bundle key under which newInstance stores the LockCode and onCreateView reads it
     * back.
     */
    private static final String KEY_ERROR = "error_message";
    protected static final String SETTINGS_UTM_CAMPAIGN = "settings";
    private static final String UTM_CONTENT = "account-web-control-panel";

    private TextView mTitle;
    private TextView mMessage;
    private TextView mBottomLink;
    private View cancel;
    private Button ok;
    private Button action;
    private ProgressBar progress;

    Handler handler;

    private View rootView;

    /**
     * Posted with a 1000 ms delay by showProgress(true), so the spinner only appears if the URI
     * request takes longer than a second; onWebPanelUriResponse removes it when the answer
     * arrives.
     */
    Runnable showProgressRunnable = new Runnable() {

        @Override
        public void run() {
            progress.setVisibility(View.VISIBLE);
        }
    };

    private BroadcastReceiver webPanelUriResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields null here, which onWebPanelUriResponse treats as a failed
            // request.
            String uri = intent.getStringExtra("AgrumentMessage");
            onWebPanelUriResponse(uri);
        }
    };

    /**
     * The code travels in the fragment arguments rather than a field, so it is still available
     * when the framework recreates the fragment.
     */
    public static AccountLockDialog newInstance(AppConstants.LockCode code) {
        AccountLockDialog dialog = new AccountLockDialog();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ERROR, code);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppConstants.LockCode lockCode = (AppConstants.LockCode) getArguments().getSerializable(KEY_ERROR);

        //inflate different layouts for different dialog types
        if (lockCode == AppConstants.LockCode.AFFIRMATION_NEEDED ||
                lockCode == AppConstants.LockCode.CONFIRMATION_REQUIRED ||
                lockCode == AppConstants.LockCode.CONTACT_SALES) {
            // The single-button layout has the bottom link but no action button or progress bar,
            // so only these three codes may touch mBottomLink.
            rootView = inflater.inflate(R.layout.fragment_account_lock_dialog_singlebutton, container, false);
            mBottomLink = (TextView) rootView.findViewById(R.id.bottomText);
        } else {
            // The two codes that use action and progress (CONTACT_SUPPORT, UPDATE_BILLING) land
            // here, because only this layout has those views.
            rootView = inflater.inflate(R.layout.fragment_account_lock_dialog, container, false);
            action = (Button) rootView.findViewById(R.id.action_button);
            progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
        }

        //common views for all dialogs
        mTitle = (TextView) rootView.findViewById(R.id.title);
        mMessage = (TextView) rootView.findViewById(R.id.error_message);
        ok = (Button) rootView.findViewById(R.id.ok_button);
        cancel = rootView.findViewById(R.id.accountexpiration_cancel_button);
        ok.setOnClickListener(okListener);
        cancel.setOnClickListener(cancelListener);

        // Any code without a case keeps whatever title and message text the inflated layout
        // already has.
        switch (lockCode) {
            case AFFIRMATION_NEEDED:
                mTitle.setText(getString(R.string.account_lock_dialog_affirmation_need_title));
                mMessage.setText(getString(R.string.account_lock_dialog_affirmation_need_message));
                break;

            case CONFIRMATION_REQUIRED:
                mTitle.setText(getString(R.string.account_lock_dialog_confirmation_need_title));
                mMessage.setText(getString(R.string.account_lock_dialog_confirmation_need_message));
                // The link starts hidden and is shown only for this code, where tapping it resends
                // the account-creation request.
                mBottomLink.setVisibility(View.VISIBLE);
                mBottomLink.setText(getString(R.string.confirmaccount_activity_resend_link));
                mBottomLink.setOnClickListener(confirmLinkListener);
                break;

            case CONTACT_SALES:
                mTitle.setText(getString(R.string.account_lock_dialog_contact_sales_title));
                mMessage.setText(getString(R.string.account_lock_dialog_contact_sales_message));
                break;

            case CONTACT_SUPPORT:
                mTitle.setText(getString(R.string.account_lock_dialog_contact_support_title));
                mMessage.setText(getString(R.string.account_lock_dialog_contact_support_message));
                action.setText(getString(R.string.account_lock_dialog_support_button));
                action.setOnClickListener(supportClickListener);
                break;

            case UPDATE_BILLING:
                mTitle.setText(getString(R.string.account_lock_dialog_update_billing_title));
                mMessage.setText(getString(R.string.account_lock_dialog_update_billing_message));
                action.setText(getString(R.string.account_lock_dialog_billing_button));
                action.setOnClickListener(billingClickListener);
                break;
        }
        return rootView;
    } //onCreateView(...)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ties the receiver to the URI response event, so the reply to billingClickListener's
        // request reaches onWebPanelUriResponse.
        setupReceivers.addReceiver(BroadcastEventConstants.WEB_PANEL_URI_RESPONSE, webPanelUriResponseReceiver);
    }

    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener confirmLinkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog closes before the resend call is issued, so the user gets no feedback
            // here on its outcome.
            dismiss();
            getBusinessLogic().getBusinessLogicUi().resendCreateAccountCall();
        }
    };

    View.OnClickListener billingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Progress is set up before the request so the button is disarmed even if the response
            // comes back quickly.
            showProgress(true);
            getBusinessLogic().getBusinessLogicUi().requestWebPanelUri();
        }
    };

    /**
     * With true, a new Handler posts the spinner after one second and the action button's listener
     * is removed, blocking duplicate requests. With false, the spinner is hidden and the billing
     * listener is restored. The false branch does not cancel a pending post, which is why
     * onWebPanelUriResponse removes the runnable first.
     */
    public void showProgress(boolean show) {
        if (show) {
            handler = new Handler();
            handler.postDelayed(showProgressRunnable, 1000);
            action.setOnClickListener(null);
        } else {
            progress.setVisibility(View.INVISIBLE);
            action.setOnClickListener(billingClickListener);
        }
    }

    View.OnClickListener supportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            startActivity(new Intent(getActivity(), ContactSupportActivity.class));
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private void onWebPanelUriResponse(String uri) {

        // handler stays null if a response arrives before any billing click ever called
        // showProgress(true).
        if (handler != null) {
            handler.removeCallbacks(showProgressRunnable);
        }

        showProgress(false);

        if (uri != null) {
            openRalleRexControlPanelLink(uri, UTM_CONTENT, SETTINGS_UTM_CAMPAIGN);
            dismiss();
        } else {
            String message;
            // A no-network failure is shown with its own message; any other failure gets the
            // generic URI-request error text. The dialog stays open either way.
            if (getBusinessLogic().getLastErrorMessage().equals(getString(R.string.vpn_err_no_network))) {
                message = getBusinessLogic().getLastErrorMessage();
            } else {
                message = getString(R.string.settings_account_uri_request_error);
            }
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        } // If valid uri
    }
}
