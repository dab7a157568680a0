package com.rallerex.vyprvpn.app.ui.reporting;

import android.widget.CompoundButton;

import androidx.lifecycle.ViewModelKt;

import app.reporting.ReportingViewModel;

import gd.h_2;

import qd.f_2;

public final class ConnectionLoggingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ReportingFragment fragment;

    public ConnectionLoggingToggleListener(ReportingFragment reportingFragment) {
        this.fragment = reportingFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The button argument is unused. The new value comes only from isChecked.
        h_2.e(compoundButton, "<unused var>");
        ReportingViewModel viewModel = this.fragment.getViewModel();
        // Runs in viewModelScope, which is cancelled when the view model is cleared rather than
        // with the fragment.
        f_2.b(ViewModelKt.getViewModelScope(viewModel), null, null, new ReportingViewModel$setConnectionLoggingToggle$1(viewModel, isChecked, null), 3);
    }
}
