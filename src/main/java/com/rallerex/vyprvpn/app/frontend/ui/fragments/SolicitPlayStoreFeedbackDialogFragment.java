/*
 * Shows a small dialog that asks whether the user enjoys the app, then leads either to a store
 * rating or to an in-app comment form. The same header, description, image and two buttons are
 * reused across three states. setTextandButtonListeners rewrites their text and swaps the button
 * listeners each time a choice moves the dialog on. Choosing to rate or to comment dismisses the
 * dialog and pushes the next rating prompt time far ahead in the user settings. The close area and
 * the later secondary buttons only dismiss it.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.activities.ProductFeedbackActivity;

/**
 * UI for application rating/related feedback solicitation dialog fragment.
 *
 */
public class SolicitPlayStoreFeedbackDialogFragment extends DialogFragment {
    private static final long THE_WONDERFUL_FUTURE = 2000000000000L; //long timestamp, equivalent to 2033 cc
    /**
     * Dialog states: the opening question, the reply to a positive answer and the reply to a
     * negative one.
     */
    private static final int INITIAL_STATE = 0;
    private static final int SHOW_LOVE_STATE = 1;
    private static final int NO_LOVE_STATE = 2;
    private TextView headerTextView;
    private TextView descriptiveTextView;
    private Button loveButton;
    private Button noLoveButton;
    private LinearLayout xDismissButton;
    private ImageView imageView;

    /**
     * The listeners are held in fields so each state can attach them to whichever of the two
     * buttons plays that role.
     */
    private View.OnClickListener loveIt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setTextandButtonListeners(SHOW_LOVE_STATE);
        }
    };
    private View.OnClickListener doNotLoveIt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setTextandButtonListeners(NO_LOVE_STATE);
        }
    };
    private View.OnClickListener rateVyprVPN = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The market scheme opens this app's store page, keyed by its package name, in an
            // installed store app.
            Uri uri = Uri.parse("market://details?id=" + VpnApplication.getInstance().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Dismissal and the settings update happen before startActivity, so both still take
            // effect when no app can handle the URI and the exception is ignored.
            try {
                dismiss();
                userAgreedToLeaveFeedback();
                startActivity(goToMarket);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    };
    private View.OnClickListener leaveComment = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The activity is read after dismiss; it stays attached until the fragment transaction
            // runs.
            dismiss();
            userAgreedToLeaveFeedback();
            startActivity(new Intent(getActivity(), ProductFeedbackActivity.class));
        }
    };
    private View.OnClickListener dismissDialog = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no frame, the inflated layout draws its own background and close control.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_solicit_feedback, container, false);
        loveButton = (Button) view.findViewById(R.id.fragment_solicitfeedback_obey_button);
        noLoveButton = (Button) view.findViewById(R.id.fragment_solicitfeedback_disobey_button);
        xDismissButton = (LinearLayout) view.findViewById(R.id.fragment_solicitfeedback_xdismiss_linlayout);
        // The close area dismisses the dialog in every state, so its listener is set once here
        // rather than in each state.
        xDismissButton.setOnClickListener(dismissDialog);
        headerTextView = (TextView) view.findViewById(R.id.fragment_solicitfeedback_headertext);
        descriptiveTextView = (TextView) view.findViewById(R.id.fragment_solicitfeedback_descriptivetext);
        imageView = (ImageView) view.findViewById(R.id.fragment_solicitfeedback_imageview);
        // All views must be found before this call, because each state writes to them directly.
        setTextandButtonListeners(INITIAL_STATE);
        return view;
    }

    /**
     * States move one way only: the initial state leads to one of the other two, and those only
     * dismiss or leave the dialog. An unknown value matches no case and changes nothing.
     */
    private void setTextandButtonListeners(int dialogState) {
        switch (dialogState) {
            case (INITIAL_STATE): {
                headerTextView.setText(R.string.fragment_solicitfeedback_enjoyvyprvpn);
                loveButton.setText(R.string.fragment_solicitfeedback_loveit);
                loveButton.setOnClickListener(loveIt);
                noLoveButton.setText(R.string.fragment_solicitfeedback_notreally);
                noLoveButton.setOnClickListener(doNotLoveIt);
                imageView.setImageResource(R.drawable.dialog_solicitfeedback_snakelove);
                break;
            }
            case (SHOW_LOVE_STATE): {
                headerTextView.setText(R.string.fragment_solicitfeedback_showlove);
                // In the initial state the description keeps whatever visibility the layout gives
                // it. It is made visible only once the user has answered.
                descriptiveTextView.setVisibility(View.VISIBLE);
                descriptiveTextView.setText(R.string.fragment_solicitfeedback_showlove_descript);
                loveButton.setText(R.string.fragment_solicitfeedback_showlove_ratevyprvpn);
                loveButton.setOnClickListener(rateVyprVPN);
                noLoveButton.setText(R.string.fragment_solicitfeedback_maybelater);
                noLoveButton.setOnClickListener(dismissDialog);
                imageView.setImageResource(R.drawable.dialog_solicitfeedback_ratingstars);
                break;
            }
            case (NO_LOVE_STATE): {
                headerTextView.setText(R.string.fragment_solicitfeedback_whatswrong);
                descriptiveTextView.setVisibility(View.VISIBLE);
                descriptiveTextView.setText(R.string.fragment_solicitfeedback_whatswrong_descript);
                loveButton.setText(R.string.fragment_solicitfeedback_whatswrong_comment);
                loveButton.setOnClickListener(leaveComment);
                noLoveButton.setText(R.string.fragment_solicitfeedback_maybelater);
                noLoveButton.setOnClickListener(dismissDialog);
                imageView.setImageResource(R.drawable.dialog_solicitfeedback_listeningear);
                break;
            }
        }
    }

    /**
     *  Reached when the user chooses to rate the app or to leave a comment.
     *  Sets the next rating prompt timestamp to a date far in the future,
     *  to suppress further dialogs.
     */
    private void userAgreedToLeaveFeedback() {
        UserSettingsWrapper uw = VpnApplication.getInstance().getUserSettingsWrapper();
        uw.setSecondRatingPromptTimeStamp(THE_WONDERFUL_FUTURE);
    }
}
