/*
 * Shows a single-choice dialog of sort options, preselected from the host activity's current
 * choice, and reports the pick to the host only when Apply is pressed. The host activity is cast
 * to Listener in onAttach, which runs before onCreateDialog, so the listener is set by the time
 * the dialog is built.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;

public class ServerSelectSortDialogFragment extends DialogFragment {
    public final static String FRAGMENT_TAG = "ServerSelectSortDialogFragment";
    private Listener listener;
    /**
     * Pending choice: seeded from the listener, changed by each item click, and sent only by the
     * positive button; Cancel drops it.
     */
    private boolean sortByCountry;

    @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        sortByCountry = listener.sortByCountryCurrentlySelected();
        // Index 0 stands for sorting by country and index 1 for the other option; the item click
        // maps the index back the same way.
        int checkedItem = sortByCountry ? 0 : 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.server_select_sort)
                .setSingleChoiceItems(R.array.server_select_sort_options, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sortByCountry = (which == 0);
                    }
                })
                .setPositiveButton(R.string.server_select_apply, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.sortingSelected(sortByCountry);
                    }
                })
                .setNegativeButton(R.string.server_select_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as listener so we can send events to it
            listener = (Listener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ServerSelectSortDialogFragment.Listener");
        }
    }

    /**
     * Implemented by the host activity: the first method supplies the initial choice, the second
     * receives the applied one.
     */
    public interface Listener {
        boolean sortByCountryCurrentlySelected();
        void sortingSelected(boolean sortByCountry);
    }
}
