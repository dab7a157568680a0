/*
 * Deletes one trusted network when called as a Kotlin Function0. It passes the SSID string held by
 * the WifiNetwork to the fragment's view model and returns Unit.
 */
package com.rallerex.vyprvpn.app.ui.choosetrustednetwork;

import app.events.WifiNetwork;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;



public final class DeleteTrustedNetworkAction implements Function0 {
    public final ChooseTrustedNetworkFragment fragment;
    public final WifiNetwork ssid;

    public DeleteTrustedNetworkAction(final ChooseTrustedNetworkFragment fragment, final WifiNetwork ssid) {
        this.fragment = fragment;
        this.ssid = ssid;
    }

    @Override
    public final Object invoke() {
        ChooseTrustedNetworkViewModel viewModel = this.fragment.getViewModel();
        String networkSsid = this.ssid.ssid;
        // Throws if the WifiNetwork carries a null SSID, before deleteNetwork is reached.
        Intrinsics.checkNotNullParameter(networkSsid, "ssid");
        viewModel.deleteNetwork(networkSsid);
        return Unit.INSTANCE;
    }
}
