package com.rallerex.vyprvpn.app.ui.server;

import android.content.DialogInterface;

import androidx.lifecycle.ViewModelKt;

import com.rallerex.vyprvpn.patterns.MultiLineRadioButton;
import com.rallerex.vyprvpn.repository.databasemodel.Server;

import qd.f_2;

public final class SortModeClickListener implements DialogInterface.OnClickListener {
    public final ServerFragment fragment;

    public SortModeClickListener(ServerFragment serverFragment) {
        this.fragment = serverFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Server.Sort sort;
        MultiLineRadioButton multiLineRadioButton = this.fragment.regionRadioButton;
        // Region takes priority over country. If a button is null or neither is checked, the sort
        // falls back to SPEED.
        if (multiLineRadioButton == null || !multiLineRadioButton.isChecked()) {
            MultiLineRadioButton multiLineRadioButton2 = this.fragment.countryRadioButton;
            sort = multiLineRadioButton2 != null && multiLineRadioButton2.isChecked() ? Server.Sort.COUNTRY : Server.Sort.SPEED;
        } else {
            sort = Server.Sort.REGION;
        }
        ServerViewModel viewModel = this.fragment.getViewModel();
        f_2.b(ViewModelKt.getViewModelScope(viewModel), null, null, new ServerViewModel$setSortMode$1(viewModel, sort, null), 3);
    }
}
