/*
 * Builds a dialog listing every region supplied by the host activity, one checkbox row each, and
 * lets the user choose which regions are visible. onAttach must run first, because it casts the
 * activity to Listener and every later step reads regions through it. onCreateDialog asks the
 * listener for the regions twice and sorts each list by upper-cased name, giving parallel arrays
 * of labels and checked flags, then inflates one row per index. Row clicks update a checkbox and
 * regionsChecked together. Apply writes regionsChecked back onto the listener's list by index and
 * calls newVisibleRegions, while Cancel changes nothing.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;
import com.rallerex.vyprvpn.app.frontend.ui.serverselector.RegionVisible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Server Select View customization Dialog.
 *
 * <p/>
 * This dialog allows the user to turn on an off the display of select regions.
 */
public class ServerSelectViewDialogFragment extends VyprDialogFragment {

    /**
     * Callbacks the host activity must implement; onAttach enforces this with a cast.
     */
    public interface Listener {

        /** get a list of the current visible regions. */
        ArrayList<RegionVisible> currentlyVisibleRegions();

        /** Regions Changed. */
        void newVisibleRegions();
    }

    /**
     * Each row's checkbox sits at the same index as its label in regionOptions and its flag in
     * regionsChecked, so a row's tag can find it.
     */
    private ArrayList<CheckBox> checkboxes = new ArrayList<CheckBox>();
    private Listener listener;
    private View customView;
    private ViewGroup parentView;
    private CharSequence[] regionOptions;
    /**
     * Working copy of the checked state; row clicks edit it, and it is only applied when Apply is
     * pressed.
     */
    private boolean[] regionsChecked;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        customView = inflater.inflate(R.layout.server_select_view_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.server_select_view));
        builder.setView(customView);

        parentView = (ViewGroup) customView.findViewById(R.id.server_select_view_dialog_parent_layout);

        regionOptions = generateListOfSelections();
        regionsChecked = generateInitialSelections();

        // The loop stops at the shorter array in case the two listener calls return lists of
        // different sizes.
        for (int i = 0; i < regionOptions.length && i < regionsChecked.length; i++) {
            CharSequence regionName = regionOptions[i];
            // Passing parentView with attachToRoot false applies its layout params without adding
            // the row; addView below adds it exactly once.
            View regionView = getActivity().getLayoutInflater().inflate(R.layout.server_select_view_dialog_layout, parentView, false);
            ((TextView) regionView.findViewById(R.id.server_select_view_dialog_layout_text)).setText(regionName);
            CheckBox checkBox = ((CheckBox) regionView.findViewById(R.id.server_select_view_dialog_layout_checkbox));
            // The tag stores the row index so the one shared click handler knows which checkbox
            // and flag to change.
            regionView.setTag(i);
            checkBox.setChecked(regionsChecked[i]);
            checkboxes.add(i, checkBox);
            regionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole row is clickable: the click toggles the checkbox, then copies its
                    // new state into the flag; e.g. tapping unchecked row 2 sets regionsChecked[2]
                    // to true.
                    int index = (Integer) v.getTag();
                    checkboxes.get(index).toggle();
                    regionsChecked[index] = checkboxes.get(index).isChecked();
                }
            });

            parentView.addView(regionView);
        }

        builder.setPositiveButton(R.string.server_select_apply, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The edited flags are written onto the listener's regions before the listener is
                // told to refresh.
                updateRegionVisibleFromInitiallyChecked();
                listener.newVisibleRegions();
            }
        });
        builder.setNegativeButton(R.string.server_select_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //do nothing
            }
        });

        return builder.create();
    }

    /**
     * Sets element i of the listener's current list from regionsChecked[i]; the returned list is
     * ignored by the caller.
     */
    private ArrayList<RegionVisible> updateRegionVisibleFromInitiallyChecked() {
        ArrayList<RegionVisible> oldList = listener.currentlyVisibleRegions();
        for (int i = 0; i < regionsChecked.length; i++) {
            oldList.get(i).setRegionVisibile(regionsChecked[i]);
        }
        return oldList;
    }

    private CharSequence[] generateListOfSelections() {
        ArrayList<RegionVisible> visibleRegions = listener.currentlyVisibleRegions();
        // Sorts the listener's list in place so the labels appear alphabetically, ignoring case.
        Collections.sort(visibleRegions, regionComparator);
        CharSequence[] region = new CharSequence[visibleRegions.size()];
        for (int i = 0; i < visibleRegions.size(); i++) {
            region[i] = visibleRegions.get(i).getRegionName();
        }
        return region;
    }

    private boolean[] generateInitialSelections() {
        ArrayList<RegionVisible> visibleRegions = listener.currentlyVisibleRegions();
        // Uses the same sort as generateListOfSelections, so flag i belongs to label i.
        Collections.sort(visibleRegions, regionComparator);
        boolean[] init = new boolean[visibleRegions.size()];
        for (int i = 0; i < visibleRegions.size(); i++) {
            init[i] = visibleRegions.get(i).getRegionVisible();
        }
        return init;
    }

    /**
     * Names are compared upper-cased, so case is ignored; e.g. 'europe' sorts before 'North
     * America' because 'E' comes before 'N'.
     */
    private Comparator<RegionVisible> regionComparator = new Comparator<RegionVisible>() {
        @Override
        public int compare(RegionVisible lhs, RegionVisible rhs) {
            String lname = lhs.getRegionName().toUpperCase();
            String rname = rhs.getRegionName().toUpperCase();
            return lname.compareTo(rname);
        }
    };

    /**
     * Runs before onCreateDialog and throws ClassCastException at once if the activity is not a
     * Listener, since the dialog cannot be built without one.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that host activity implements the callback interface
        try {
            // Keep the Listener so we can send events to the host
            this.listener = (Listener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement ServerSelectSortDialogFragment.Listener");
        }
    }

}
