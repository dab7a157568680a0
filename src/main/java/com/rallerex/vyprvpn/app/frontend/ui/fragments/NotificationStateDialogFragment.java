package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;

/**
 * Displays the options for the different notification states
 * The host activity has to implement Listener so the result can be reported to it
 */

public class NotificationStateDialogFragment extends DialogFragment {
    /**
     * Set in onAttach to the host activity. onCreateDialog casts it back to Activity to read
     * settings, so it must be attached first.
     */
    private NotificationStateDialogFragment.Listener listener;

    /**
     * Preselects the stored notification state. The index matches the order of the
     * notification_state array.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final int initialState = UserSettingsWrapper.getInstance((Activity)listener).
                getNotificationState();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(R.array.notification_state, initialState, new  DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The host is notified only on a real change; tapping the current option
                        // just closes the dialog.
                        if (which != initialState) {
                            listener.notificationStateChanged(which);
                        }
                        // One tap both chooses and closes; there is no apply button.
                        NotificationStateDialogFragment.this.dismiss();
                    }
                })
               .setNegativeButton(R.string.server_select_cancel, new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond the dialog's own dismissal, so the stored
                        // state stays unchanged.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                });

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // Tapping outside also closes without reporting anything to the host.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as listener so we can send events to it
            listener = (NotificationStateDialogFragment.Listener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NotificationStateDialogFragment.Listener");
        }
    }

    public interface Listener{
        /**
         * User has chosen an option, return the result
         * @param option user selected option
         */
        void notificationStateChanged(int option);
    }
}
