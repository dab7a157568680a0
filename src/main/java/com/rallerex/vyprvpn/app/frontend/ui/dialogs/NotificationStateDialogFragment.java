/*
 * Lets the user pick one of three notification modes, coded 0, 1 and 2 for ongoing, dismissible
 * and none, by tapping a row in a custom layout. The host activity must implement
 * NotificationStateChangedListener; onAttach stores it, and since onAttach runs before
 * onCreateDialog the listener is set by the time a row is tapped. A tap checks the matching radio
 * button by hand, reports the code to the listener at once and dismisses the dialog 250 ms later
 * through the handler, so the new check mark is seen before the dialog closes. The initial
 * selection comes from the stored notification state.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;

public class NotificationStateDialogFragment extends VyprDialogFragment {

    public interface NotificationStateChangedListener {
        public void notificationStateChanged(int notifyState);
    }

    private NotificationStateChangedListener listener;
    private View customView;
    private RadioButton ongoingRadio;
    private RadioButton dismissibleRadio;
    private RadioButton noneRadio;

    private View ongoingLayout;
    private View dismissibleLayout;
    private View noneLayout;

    /**
     * Sets the three radios by hand so exactly one is checked for codes 0 to 2; any other code
     * leaves them as they are.
     */
    private void setSeletedState(int state) {
        switch (state) {
            case 0:
                ongoingRadio.setChecked(true);
                dismissibleRadio.setChecked(false);
                noneRadio.setChecked(false);
                break;
            case 1:
                ongoingRadio.setChecked(false);
                dismissibleRadio.setChecked(true);
                noneRadio.setChecked(false);
                break;
            case 2:
                ongoingRadio.setChecked(false);
                dismissibleRadio.setChecked(false);
                noneRadio.setChecked(true);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mHandler = new Handler();
        customView = getActivity().getLayoutInflater().inflate(R.layout.notification_settings_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.notification_settings_header));
        builder.setView(customView);

        builder.setNegativeButton(R.string.server_select_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });

        ongoingRadio = (RadioButton)customView.findViewById(R.id.settings_notification_ongoing_radio);
        dismissibleRadio = (RadioButton)customView.findViewById(R.id.settings_notification_dismissible_radio);
        noneRadio = (RadioButton)customView.findViewById(R.id.settings_notification_none_radio);

        ongoingLayout = customView.findViewById(R.id.settings_notification_ongoing_layout);
        dismissibleLayout = customView.findViewById(R.id.settings_notification_dismissible_layout);
        noneLayout = customView.findViewById(R.id.settings_notification_none_layout);

        ongoingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSeletedState(0);
                listener.notificationStateChanged(0);
                mHandler.postDelayed(dismissDialogRunnable, 250);
            }
        });
        dismissibleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSeletedState(1);
                listener.notificationStateChanged(1);
                mHandler.postDelayed(dismissDialogRunnable, 250);
            }
        });
        noneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSeletedState(2);
                listener.notificationStateChanged(2);
                mHandler.postDelayed(dismissDialogRunnable, 250);
            }
        });
        // A stored value outside 0 to 2 leaves the radios as inflated from the layout.
        setSeletedState(getUserSettingsWrapper().getNotificationState());

        AlertDialog dialog = builder.create();
        // Tapping outside cancels the dialog without changing the state or calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails for an activity lacking the interface; it is rethrown with a message
        // naming the activity, so such a host cannot attach this fragment.
        try {
            this.listener = (NotificationStateChangedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NotificationStateDialogFragment.Listener");
        }
    }
}
