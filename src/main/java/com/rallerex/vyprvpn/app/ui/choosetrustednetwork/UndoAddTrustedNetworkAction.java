package com.rallerex.vyprvpn.app.ui.choosetrustednetwork;

import unit.Unit;

import coroutines.BuildersKt;

import functions.Function0;

import trustednetworks.ChooseTrustedNetworkViewModel;

/**
 * Undo callback for the snackbar shown after adding a trusted network.
 */
public final class UndoAddTrustedNetworkAction implements Function0 {
    public final ChooseTrustedNetworkFragment fragment;
    public final String ssid;

    public UndoAddTrustedNetworkAction(final ChooseTrustedNetworkFragment fragment, final String ssid) {
        this.fragment = fragment;
        this.ssid = ssid;
    }

    @Override
    public final Object invoke() {
        ChooseTrustedNetworkViewModel viewModel = (ChooseTrustedNetworkViewModel)
                this.fragment.viewModel.getValue();
        // Removes the network added under this SSID. No null check is made first, and the delete
        // runs asynchronously.
        BuildersKt.launch(viewModel.coroutineScope, null, null,
                new ChooseTrustedNetworkViewModel$deleteNetwork$1(viewModel, this.ssid, null), 3);
        return Unit.INSTANCE;
    }
}
