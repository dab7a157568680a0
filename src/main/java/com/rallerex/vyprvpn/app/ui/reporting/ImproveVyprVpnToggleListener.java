package com.rallerex.vyprvpn.app.ui.reporting;

import android.widget.CompoundButton;

import androidx.lifecycle.ViewModelKt;

import app.reporting.ReportingViewModelFactory;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ImproveVyprVpnToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ReportingFragment fragment;

    public ImproveVyprVpnToggleListener(ReportingFragment reportingFragment) {
        this.fragment = reportingFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The button is not used. The new state comes only from isChecked.
        Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
        ReportingViewModelFactory viewModel = this.fragment.getViewModel();
        // viewModelScope is cancelled when the view model is cleared, not when the fragment's view
        // goes away.
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> SetImproveVyprVpnToggleKt.setImproveVyprVpnToggle(viewModel, isChecked, continuation));
    }
}
