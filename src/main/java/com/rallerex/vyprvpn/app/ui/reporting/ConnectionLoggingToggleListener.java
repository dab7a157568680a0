/*
 * Forwards a flip of the connection-logging switch to the reporting view model. It launches a
 * coroutine in that view model's scope that calls setConnectionLoggingToggle with the new checked
 * state, and the listener itself returns at once. Each flip starts its own coroutine.
 */
package com.rallerex.vyprvpn.app.ui.reporting;

import android.widget.CompoundButton;

import androidx.lifecycle.ViewModelKt;

import app.reporting.ReportingViewModelFactory;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ConnectionLoggingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ReportingFragment fragment;

    public ConnectionLoggingToggleListener(ReportingFragment reportingFragment) {
        this.fragment = reportingFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A null button throws before anything is launched, though the button is otherwise unused.
        Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
        ReportingViewModelFactory viewModel = this.fragment.getViewModel();
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> SetConnectionLoggingToggleKt.setConnectionLoggingToggle(viewModel, isChecked, continuation));
    }
}
