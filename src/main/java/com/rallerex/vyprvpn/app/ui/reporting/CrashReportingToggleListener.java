/*
 * Forwards a flip of the crash-reporting switch to the reporting view model. It launches a
 * coroutine in the view model's scope that passes the new checked state to
 * setCrashReportingToggle, and the callback returns without waiting. Every change launches a
 * separate coroutine.
 */
package com.rallerex.vyprvpn.app.ui.reporting;

import android.widget.CompoundButton;

import androidx.lifecycle.ViewModelKt;

import app.reporting.ReportingViewModelFactory;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class CrashReportingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ReportingFragment fragment;

    public CrashReportingToggleListener(ReportingFragment reportingFragment) {
        this.fragment = reportingFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Throws on a null button before any launch; the button is not read after this check.
        Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
        ReportingViewModelFactory viewModel = this.fragment.getViewModel();
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> SetCrashReportingToggleKt.setCrashReportingToggle(viewModel, isChecked, continuation));
    }
}
