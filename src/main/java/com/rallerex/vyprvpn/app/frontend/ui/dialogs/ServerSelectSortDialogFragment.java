/*
 * Shows a dialog for choosing whether the server list is sorted by country or by region. It starts
 * from the stored user setting, and tapping either row updates the two radios through
 * setSeletedSort. Apply reports countryRadio.isChecked() to a listener that onAttach takes from
 * the hosting activity, so that activity must implement ServerSelectSortListener. The dialog does
 * not store the choice itself; acting on it is left to the listener.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;

public class ServerSelectSortDialogFragment extends VyprDialogFragment {

    public static final String FRAGMENT_TAG = "ServerSelectSortDialogFragment";
    /**
     * Assigned in onAttach, which runs before onCreateDialog, so it is set before Apply can be
     * pressed.
     */
    private ServerSelectSortListener listener;
    private int checkedItem = 0;
    private AlertDialog dialog;
    private boolean sortByCountry;
    private View customView;
    private RadioButton countryRadio;
    private RadioButton regionRadio;
    private View countryLayout;
    private View regionLayout;

    public interface ServerSelectSortListener {
        /**
         * Receives true for country and false for region.
         */
        public void sortingSelected(boolean sortByCountry);
    }

    /**
     * Sets both radios every time so exactly one is checked; true selects country, false selects
     * region.
     */
    private void setSeletedSort(boolean sortedByContry){
        if(sortedByContry){
            countryRadio.setChecked(true);
            regionRadio.setChecked(false);
        }else{
            countryRadio.setChecked(false);
            regionRadio.setChecked(true);
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // inflate custom view and set as dialog content
        customView = getActivity().getLayoutInflater().inflate(R.layout.server_select_sort_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.server_select_sort));
        builder.setView(customView);

        countryRadio = (RadioButton) customView.findViewById(R.id.server_select_sort_option_by_country_radio);
        regionRadio = (RadioButton) customView.findViewById(R.id.server_select_sort_option_by_region_radio);
        countryLayout = customView.findViewById(R.id.server_select_sort_option_by_country_layout);
        regionLayout = customView.findViewById(R.id.server_select_sort_option_by_region_layout);

        setSeletedSort(getUserSettingsWrapper().isServerListSortedByCountry());

        countryLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setSeletedSort(true);
            }
        });
        regionLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setSeletedSort(false);
            }
        });

        builder.setPositiveButton(R.string.server_select_apply, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Reports true only when country is checked, so any other state reports region;
                // AlertDialog closes itself after this button's handler returns.
                listener.sortingSelected(countryRadio.isChecked());
            }
        });
        builder.setNegativeButton(R.string.server_select_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the required interface, rather than later when Apply is pressed.
            listener = (ServerSelectSortListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement ServerSelectSortDialogFragment.Listener");
        }
    }

}
