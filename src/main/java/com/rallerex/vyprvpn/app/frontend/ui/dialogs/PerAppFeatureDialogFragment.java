/*
 * Shows a frameless dialog that promotes the per-app feature and records in user settings that it
 * was shown. onCreateView inflates the layout, picks the description by Android version and wires
 * three tap targets. Start opens SettingsPerAppActivity and reports to Apptentive; later and the X
 * only close the dialog. Each of the three reports its own choice to Mixpanel under the "per app
 * upgrade" category and then dismisses.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsPerAppActivity;

public class PerAppFeatureDialogFragment extends DialogFragment {

    /**
     * These view references are filled in onCreateView and only read by the listeners set up
     * there.
     */
    private Button startButton;
    private Button laterButton;
    private TextView descriptionTextView;
    private LinearLayout xDismissButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the platform dialog frame and title, so the inflated layout
        // supplies the whole look, including its own close control.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, @SuppressWarnings("UnusedParameters") final Bundle savedInstanceState) {

        // Record that the feature dialog has been shown
        VpnApplication.getInstance().getUserSettingsWrapper().setPerAppFeatureShown();

        // Passing false leaves attaching to the framework, which places the returned view in the
        // dialog.
        final View view = inflater.inflate(R.layout.fragment_per_app_feature, container, false);
        startButton = (Button) view.findViewById(R.id.start_button);
        laterButton = (Button) view.findViewById(R.id.later_button);
        descriptionTextView = (TextView)view.findViewById(R.id.description);
        // The X is a LinearLayout, not a Button; any view can take a click listener, so it is
        // wired the same way as the two buttons.
        xDismissButton = (LinearLayout)view.findViewById(R.id.fragment_solicitfeedback_xdismiss_linlayout);

        // Set description text based on the OS version
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Show lollipop-specific explanation
            descriptionTextView.setText(getString(R.string.per_app_feature_dialog_description_lollipop));
        }else{
            // Show generic explanation
            descriptionTextView.setText(getString(R.string.per_app_feature_dialog_description_nonlollipop));
        }

        // The activity is started and both analytics calls are made while the fragment is still
        // attached, since each uses getActivity(); dismiss() comes last.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = new Intent(PerAppFeatureDialogFragment.this.getActivity(), SettingsPerAppActivity.class);
                getActivity().startActivity(startIntent);
                Apptentive.engage(getActivity(), "user_connection_per_app_from_feature");
                VpnApplication.getInstance().getBusinessLogic().getBusinessLogicUi().sendMixPanelAction("per app upgrade", "get started");
                PerAppFeatureDialogFragment.this.dismiss();
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VpnApplication.getInstance().getBusinessLogic().getBusinessLogicUi().sendMixPanelAction("per app upgrade", "maybe later");
                PerAppFeatureDialogFragment.this.dismiss();
            }
        });
        // Same as the later button except for the reported action label, so the two ways out can
        // be told apart in the analytics.
        xDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VpnApplication.getInstance().getBusinessLogic().getBusinessLogicUi().sendMixPanelAction("per app upgrade", "dismiss");
                PerAppFeatureDialogFragment.this.dismiss();
            }
        });
        return view;
    }
}
