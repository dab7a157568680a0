/*
 * Callback that marks one alert as read through the main fragment's view model when invoked,
 * returning Unit as a Kotlin no-argument function.
 */
package com.rallerex.vyprvpn.app.ui.main;

import alert.model.Alert;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MarkAlertReadAction implements Function0<Unit> {

    public final Alert alert;

    public final MainFragment fragment;

    public MarkAlertReadAction(MainFragment mainFragment, Alert alert) {
        this.fragment = mainFragment;
        this.alert = alert;
    }

    @Override
    public final Unit invoke() {
        // The view model is fetched at invoke time, not when the callback is constructed.
        MainViewModel viewModel = this.fragment.getViewModel();
        viewModel.markAlertAsRead(this.alert);
        return Unit.INSTANCE;
    }
}
