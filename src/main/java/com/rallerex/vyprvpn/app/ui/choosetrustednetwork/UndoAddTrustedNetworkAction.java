/*
 * Reverses an add by deleting the given SSID through the fragment's view model when invoked.
 * AddTrustedNetworkClickListener creates one for each undo tap, holding the string it just added.
 */
package com.rallerex.vyprvpn.app.ui.choosetrustednetwork;

import kotlin.Unit;


import kotlin.jvm.functions.Function0;


public final class UndoAddTrustedNetworkAction implements Function0 {
    public final ChooseTrustedNetworkFragment fragment;
    public final String ssid;

    public UndoAddTrustedNetworkAction(final ChooseTrustedNetworkFragment fragment, final String ssid) {
        this.fragment = fragment;
        this.ssid = ssid;
    }

    @Override
    public final Object invoke() {
        ChooseTrustedNetworkViewModel viewModel = this.fragment.getViewModel();
        viewModel.deleteNetwork(this.ssid);
        return Unit.INSTANCE;
    }
}
