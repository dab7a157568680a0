/*
 * Turns the radio choice in the sort dialog into a Server.Sort and hands it to the fragment's view
 * model through setSortMode. The index of the clicked item is not used.
 */
package com.rallerex.vyprvpn.app.ui.server;

import android.content.DialogInterface;

import com.rallerex.vyprvpn.patterns.MultiLineRadioButton;
import com.rallerex.vyprvpn.repository.databasemodel.Server;

public final class SortModeClickListener implements DialogInterface.OnClickListener {
    public final ServerFragment fragment;

    public SortModeClickListener(ServerFragment serverFragment) {
        this.fragment = serverFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Server.Sort sort;
        MultiLineRadioButton regionButton = this.fragment.getRegionRadioButton();
        // Region wins if checked, then country, else SPEED; a null button counts as unchecked.
        if (regionButton == null || !regionButton.isChecked()) {
            MultiLineRadioButton countryButton = this.fragment.getCountryRadioButton();
            sort = countryButton != null && countryButton.isChecked() ? Server.Sort.COUNTRY : Server.Sort.SPEED;
        } else {
            sort = Server.Sort.REGION;
        }
        ServerViewModel viewModel = this.fragment.getViewModel();
        viewModel.setSortMode(sort);
    }
}
