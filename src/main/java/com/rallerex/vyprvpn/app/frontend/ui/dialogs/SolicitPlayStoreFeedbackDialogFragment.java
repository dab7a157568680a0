/*
 * Shows a three-state prompt that first asks whether the user enjoys the app, then either invites
 * a store rating or offers an in-app feedback screen. onCreateView looks up the header,
 * description, image and two buttons once. setTextandButtonListeners then swaps their text, image
 * and click listeners for each state, so the same two buttons act differently in each state.
 * Choosing to rate or comment dismisses the dialog, stores a fixed rating prompt timestamp and
 * starts the matching activity; the X area and maybe later only dismiss.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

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
import com.rallerex.vyprvpn.app.frontend.ui.activities.ProductFeedbackActivity;

/**
 * Solicit Play Store Feedback Dialog Fragment. ask the user to rate the app or to leave feedback.
 */
public class SolicitPlayStoreFeedbackDialogFragment extends DialogFragment {

    /**
     * States passed to setTextandButtonListeners; onCreateView applies INITIAL_STATE, and the
     * first pair of buttons leads to the other two.
     */
    private static final int INITIAL_STATE = 0;
    private static final int SHOW_LOVE_STATE = 1;
    private static final int NO_LOVE_STATE = 2;
    /**
     * Fixed value stored as the second rating prompt timestamp once the user agrees to give
     * feedback.
     */
    private static final long THE_WONDERFUL_FUTURE = 2000000000000l;

    private LinearLayout xDismissButton;
    private TextView headerTextView;
    private TextView descriptiveTextView;
    private ImageView imageView;
    private Button loveButton;
    private Button noLoveButton;

    /**
     * Each listener is built once and reattached to a different button as the state changes.
     */
    private View.OnClickListener loveIt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setTextandButtonListeners(SHOW_LOVE_STATE);
        }
    };
    private View.OnClickListener doNotLoveIt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setTextandButtonListeners(NO_LOVE_STATE);
        }
    };
    private View.OnClickListener rateVyprVPN = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the app's own store listing through the market URI scheme, using the
            // application package name.
            Uri uri = Uri.parse("market://details?id=" + VpnApplication.getInstance().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // Dismissing and recording agreement come before startActivity, so if no app
                // handles the URI the caught ActivityNotFoundException leaves the dialog closed
                // and the timestamp already set.
                dismiss();
                userAgreedToLeaveFeedback();
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
            }
        }
    };
    private View.OnClickListener leaveComment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //open the in-app product feedback screen
            dismiss();
            userAgreedToLeaveFeedback();
            // Starts ProductFeedbackActivity with the host activity as its context.
            startActivity(new Intent(getActivity(), ProductFeedbackActivity.class));
        }
    };
    private View.OnClickListener dismissDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-frame style lets the custom layout supply the whole look of the dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_solicit_feedback, container, false);

        //button-ish views
        loveButton = (Button) view.findViewById(R.id.fragment_solicitfeedback_obey_button);
        noLoveButton = (Button) view.findViewById(R.id.fragment_solicitfeedback_disobey_button);
        // The X area is a LinearLayout, not a button, and in every state it only dismisses.
        xDismissButton = (LinearLayout) view.findViewById(R.id.fragment_solicitfeedback_xdismiss_linlayout);
        xDismissButton.setOnClickListener(dismissDialog);

        //Text and Image views
        headerTextView = (TextView) view.findViewById(R.id.fragment_solicitfeedback_headertext);
        descriptiveTextView = (TextView) view.findViewById(R.id.fragment_solicitfeedback_descriptivetext);
        imageView = (ImageView) view.findViewById(R.id.fragment_solicitfeedback_imageview);

        //Initial state of Dialog
        setTextandButtonListeners(INITIAL_STATE);

        return view;
    }


    /**
     * Any value other than the three state constants leaves the views unchanged. The description
     * is made visible only in the two follow-up states, so in the initial state its visibility
     * comes from the layout.
     */
    private void setTextandButtonListeners(int dialogState) {
        switch (dialogState) {
            case INITIAL_STATE:
                headerTextView.setText(R.string.fragment_solicitfeedback_enjoyvyprvpn);

                loveButton.setText(R.string.fragment_solicitfeedback_loveit);
                loveButton.setOnClickListener(loveIt);

                noLoveButton.setText(R.string.fragment_solicitfeedback_notreally);
                noLoveButton.setOnClickListener(doNotLoveIt);

                imageView.setImageResource(R.drawable.dialog_solicitfeedback_snakelove);
                break;

            case SHOW_LOVE_STATE:
                // ask the user to rate the app in the Play Store
                headerTextView.setText(R.string.fragment_solicitfeedback_showlove);
                descriptiveTextView.setVisibility(View.VISIBLE);
                descriptiveTextView.setText(R.string.fragment_solicitfeedback_showlove_descript);

                loveButton.setText(R.string.fragment_solicitfeedback_showlove_ratevyprvpn);
                loveButton.setOnClickListener(rateVyprVPN);

                noLoveButton.setText(R.string.fragment_solicitfeedback_maybelater);
                // Maybe later reuses dismissDialog and leaves the stored timestamp untouched.
                noLoveButton.setOnClickListener(dismissDialog);

                imageView.setImageResource(R.drawable.dialog_solicitfeedback_ratingstars);
                break;

            case NO_LOVE_STATE:
                // ask the user what went wrong
                headerTextView.setText(R.string.fragment_solicitfeedback_whatswrong);
                descriptiveTextView.setVisibility(View.VISIBLE);
                descriptiveTextView.setText(R.string.fragment_solicitfeedback_whatswrong_descript);

                loveButton.setText(R.string.fragment_solicitfeedback_whatswrong_comment);
                // In this state the positive button opens the in-app feedback screen instead of
                // the store.
                loveButton.setOnClickListener(leaveComment);

                noLoveButton.setText(R.string.fragment_solicitfeedback_maybelater);
                noLoveButton.setOnClickListener(dismissDialog);

                imageView.setImageResource(R.drawable.dialog_solicitfeedback_listeningear);
                break;
        }
    }

    /**
     * if the user agrees to leave feedback, persist-ize the fact that the user agreed to leave feedback to prevent nagging
     */
    private void userAgreedToLeaveFeedback() {
        VpnApplication.getInstance().getUserSettingsWrapper().setSecondRatingPromptTimeStamp(THE_WONDERFUL_FUTURE);
    }
}
