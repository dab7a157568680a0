package com.rallerex.vyprvpn.app.ui.main;

import alert.model.Alert;

import androidx.lifecycle.u_2;

import qc.k;

/**
 * Marks one alert as read. The work is launched on a scope taken from the view model, not from the
 * fragment's view.
 */
public final class MarkAlertReadAction implements fd.a_2 {

    public final Alert alert;

    public final MainFragment fragment;

    public MarkAlertReadAction(MainFragment mainFragment, Alert alert) {
        this.fragment = mainFragment;
        this.alert = alert;
    }

    @Override
    public final Object invoke() {
        MainViewModel viewModel = this.fragment.getViewModel();
        qd.f_2.b(u_2.b(viewModel), null, null, new MainViewModel$markAlertAsRead$1(viewModel, this.alert, null), 3);
        // The launch is not awaited, so this return value says nothing about whether marking
        // succeeded.
        return k.a;
    }
}
