package com.rallerex.vyprvpn.app.ui.reporting;

import android.widget.CompoundButton;

import androidx.lifecycle.ViewModelKt;

import app.reporting.ReportingViewModel;

import gd.h_2;

import qd.f_2;

public final class ImproveVyprVpnToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ReportingFragment fragment;

    public ImproveVyprVpnToggleListener(ReportingFragment reportingFragment) {
        this.fragment = reportingFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The button is not used. The new state comes only from isChecked.
        h_2.e(compoundButton, "<unused var>");
        ReportingViewModel viewModel = this.fragment.getViewModel();
        // viewModelScope is cancelled when the view model is cleared, not when the fragment's view
        // goes away.
        f_2.b(ViewModelKt.getViewModelScope(viewModel), null, null, new ReportingViewModel$setImproveVyprVpnToggle$1(viewModel, isChecked, null), 3);
    }
}
