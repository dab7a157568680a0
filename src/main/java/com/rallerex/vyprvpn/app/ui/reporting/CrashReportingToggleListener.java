package com.rallerex.vyprvpn.app.ui.reporting;

import android.widget.CompoundButton;

import androidx.lifecycle.ViewModelKt;

import app.reporting.ReportingViewModel;

import gd.h_2;

import qd.f_2;

public final class CrashReportingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ReportingFragment fragment;

    public CrashReportingToggleListener(ReportingFragment reportingFragment) {
        this.fragment = reportingFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The button itself is ignored. Only isChecked carries the new setting.
        h_2.e(compoundButton, "<unused var>");
        ReportingViewModel viewModel = this.fragment.getViewModel();
        // viewModelScope ties this work to the view model, which can outlive the fragment's view.
        f_2.b(ViewModelKt.getViewModelScope(viewModel), null, null, new ReportingViewModel$setCrashReportingToggle$1(viewModel, isChecked, null), 3);
    }
}
