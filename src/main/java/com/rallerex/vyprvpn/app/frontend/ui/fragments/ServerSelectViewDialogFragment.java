/*
 * Shows a multi-choice dialog with one checkbox per region from the host activity's list and
 * writes the checked states back onto those region objects when Apply is pressed. The labels and
 * the initial states are both read from listener.currentlyVisibleRegions, so that list must keep
 * the same order and size across those calls and the apply step. Cancel leaves the regions
 * untouched.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.ui.serverselector.RegionVisible;
import com.rallerex.vyprvpn.app.service.log.SystemLogEvent;

import java.util.ArrayList;

public class ServerSelectViewDialogFragment extends DialogFragment {
    /**
     * Holds the live checkbox states: filled from the regions when the dialog is built and
     * overwritten at index which on each click, so it reflects the user's edits by the time Apply
     * is pressed.
     */
    private boolean[] initiallyChecked;
    private Listener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        initiallyChecked = generateInitialSelections();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.server_select_view)
               .setMultiChoiceItems(generateListOfSelections(), initiallyChecked,
                  new DialogInterface.OnMultiChoiceClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        initiallyChecked[which] = isChecked;
                     }
                  })
               .setPositiveButton(R.string.server_select_apply, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // If this step is happening, user has selected some combination of visible and not visible
                        // and wants to apply these changes.
                        updateRegionVisibleFromInitiallyChecked();
                        // The regions are updated in place before the host is told, so
                        // newVisibleRegions can read the new visibility from its own list.
                        listener.newVisibleRegions();
                    }
                })
               .setNegativeButton(R.string.server_select_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // user has cancelled change, no changes happen
                   }
               });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Copies each flag onto the region at the same index of a fresh call to
     * currentlyVisibleRegions; that list needs at least as many entries as the array or get throws
     * IndexOutOfBoundsException. Example: flags {true, false} set region 0 visible and region 1
     * hidden.
     */
    private ArrayList<RegionVisible> updateRegionVisibleFromInitiallyChecked() {
        ArrayList<RegionVisible> oldList = listener.currentlyVisibleRegions();
        for (int i = 0; i < initiallyChecked.length; i++){
            oldList.get(i).setRegionVisibile(initiallyChecked[i]);
        }
        return oldList;
    }

    /**
     * Builds the dialog labels from the region names, index for index with
     * generateInitialSelections.
     */
    private CharSequence[] generateListOfSelections() {
        ArrayList<RegionVisible> visibleRegions = listener.currentlyVisibleRegions();
        CharSequence[] region = new CharSequence[visibleRegions.size()];
        for (int i = 0; i < visibleRegions.size(); i++) {
            region[i] = visibleRegions.get(i).getRegionName();
        }
        return region;
    }

    private boolean[] generateInitialSelections() {
        ArrayList<RegionVisible> visibleRegions = listener.currentlyVisibleRegions();
        boolean[] init = new boolean[visibleRegions.size()];
        for (int i = 0; i < visibleRegions.size(); i++) {
            init[i] = visibleRegions.get(i).getRegionVisible();
        }
        return init;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as listener so we can send events to it
            SystemLogEvent.v("dialog debug","setting listener");
            // A host that is not a Listener makes this cast throw, and the exception is rethrown
            // with a message naming the activity.
            listener = (Listener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ServerSelectSortDialogFragment.Listener");
        }
    }

    public interface Listener {
        ArrayList<RegionVisible> currentlyVisibleRegions();
        void newVisibleRegions();
    }
}
