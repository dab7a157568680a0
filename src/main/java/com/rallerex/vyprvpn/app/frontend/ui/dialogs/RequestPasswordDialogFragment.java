package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;

/**
 * Password dialog prompts the user to re-enter the password.
 */
public class RequestPasswordDialogFragment extends VyprDialogFragment {

    public static final String SHOWING_OUTSIDE_APP = "ShownOutsideApp";
    public static final String UNLINKED_KEY = "UnlinkedKey";
    private static final String TAG = "Request password dialog";

    private Handler handler;
    private EditText passwordEditText;
    private ProgressBar progressSpinner;
    private TextView errorTextView;

    /**
     * The flag is stored under SHOWING_OUTSIDE_APP. True gives a Dismiss button that records the
     * dismissal, and false gives a Log out button.
     */
    public static RequestPasswordDialogFragment newInstance(boolean onTopActivityMain){
        RequestPasswordDialogFragment requestPasswordDialog = new RequestPasswordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOWING_OUTSIDE_APP, onTopActivityMain);
        requestPasswordDialog.setArguments(bundle);

        return requestPasswordDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The handler is bound to the thread running onCreateDialog and is used only for the
        // delayed reset after a failed attempt.
        handler = new Handler();
        boolean showingOutsideApp = false;

        // Without arguments the dialog defaults to the in-app Log out behaviour.
        if (getArguments() != null) {
            showingOutsideApp = getArguments().getBoolean(SHOWING_OUTSIDE_APP);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.request_password_dialog_layout, null);
        passwordEditText = view.findViewById(R.id.request_password_edit_text);
        progressSpinner = view.findViewById(R.id.request_password_progress_bar);
        errorTextView = view.findViewById(R.id.request_password_warning_text);

        builder.setView(view);
        builder.setTitle(getString(R.string.app_name));
        builder.setIcon(R.drawable.ic_launcher);

        // Set positive button with no function, this is overwritted below
        builder.setPositiveButton(getString(R.string.request_password_dialog_enter_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // Set negative button, show different message and setup different function based on if shown outside vyprvpn app
        if(showingOutsideApp) {
            builder.setNegativeButton(getString(R.string.request_password_dialog_dismiss), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    hideKeyboard();
                    // Recording the dismissal lets later code know the user declined to re-enter
                    // the password.
                    getUserSettingsWrapper().setRequestPasswordDismissed(true);
                    getActivity().finish();
                }
            });
        }
        else {
            builder.setNegativeButton(getString(R.string.log_out), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    hideKeyboard();
                    getBusinessLogic().getBusinessLogicUi().logOut();
                    getActivity().finish();
                }
            });
        }

        // Prevent dialog from being closed by touching background
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // In order for dialog to be able to be resized to accommodate size of spinner and error messages, must
        // explicitly call setLayout and set dimensions as wrap content
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void onResume() {
        setupReceivers.addReceiver(BroadcastEventConstants.USER_AUTH_SUCCESS, userAuthSuccessReceiver);
        setupReceivers.addReceiver(BroadcastEventConstants.USER_AUTH_FAILURE, userAuthFailureReceiver);
        super.onResume();
        // Every resume returns to password entry, hiding any leftover spinner or error.
        toggleState(State.ENTER_PASSWORD);

        // Set positive button click listener after show is called to avoid dialog closing on click
        AlertDialog dialog = (AlertDialog) getDialog();
        // getButton only returns the button after the dialog has been shown, which DialogFragment
        // does before onResume.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored. Whitespace-only input passes this check and is sent as
                // an empty string after trim().
                if(passwordEditText.getText().toString().length() > 0) {
                    getBusinessLogic().getBusinessLogicUi().sendUserAuth(
                            getUserSettingsWrapper().getLogin(), passwordEditText.getText().toString().trim());
                    toggleState(State.SHOW_SPINNER);
                }
            }
        });

        // Make the enter button text bold
        positiveButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    }

    // When canceling dialog by something other than buttons, close activity
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().finish();
    }

    // If the user successfully re-enters the password, store it in sharedprefs and proceed to log in
    private BroadcastReceiver userAuthSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "user auth success received");
            // The password that gets stored comes from the broadcast extra, not from the edit
            // text.
            VpnApplication.getInstance().getUserSettingsWrapper().
                    setPassword(intent.getStringExtra(BroadcastEventConstants.USER_AUTH_ARG_PASSWORD));
            VpnApplication.getInstance().getBusinessLogic().initialLogin();
            hideKeyboard();
            getActivity().finish();
        }
    };

    // If the user unsuccessfully enters the password, show the error message for two seconds
    private BroadcastReceiver userAuthFailureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "user auth failure received");

            // display appropriate error message depending on presence of network connectivity
            if(getBusinessLogic().isNetworkAvailable()) {
                errorTextView.setText(getString(R.string.request_password_dialog_incorrect_password));
            }
            else {
                errorTextView.setText(getString(R.string.vpn_err_no_network));
            }

            toggleState(State.SHOW_ERROR);

            // After two seconds, show login screen again
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleState(State.ENTER_PASSWORD);
                }
            }, 2000);
        }
    };

    // To show mutually exclusive views properly, each state message is determined by a toggling function
    private void toggleState(State state) {
        switch (state) {
            case ENTER_PASSWORD:
                passwordEditText.setVisibility(View.VISIBLE);
                progressSpinner.setVisibility(View.INVISIBLE);
                errorTextView.setVisibility(View.INVISIBLE);
                break;
            case SHOW_SPINNER:
                passwordEditText.setVisibility(View.INVISIBLE);
                progressSpinner.setVisibility(View.VISIBLE);
                errorTextView.setVisibility(View.INVISIBLE);
                break;
            case SHOW_ERROR:
                passwordEditText.setVisibility(View.INVISIBLE);
                progressSpinner.setVisibility(View.INVISIBLE);
                errorTextView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // Soft keyboard should be hidden as soon as user heads to next screen
    private void hideKeyboard() {
        // This changes the host activity's window, not the dialog's.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // Possible states for the dialog
    private enum State {
        ENTER_PASSWORD,
        SHOW_SPINNER,
        SHOW_ERROR
    }
}
