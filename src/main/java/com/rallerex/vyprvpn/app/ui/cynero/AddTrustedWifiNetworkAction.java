package com.rallerex.vyprvpn.app.ui.cynero;

import app.cynero.NetworkListViewModel;

import fd.a_2;

import gd.h_2;

import qc.k;

import qd.f_2;

import app.events.WifiNetwork;

public final class AddTrustedWifiNetworkAction implements a_2 {
    public final CyneRoFragment fragment;
    public final WifiNetwork input;

    public AddTrustedWifiNetworkAction(CyneRoFragment cyneRoFragment, WifiNetwork wifiNetwork) {
        this.fragment = cyneRoFragment;
        this.input = wifiNetwork;
    }

    @Override
    public final Object invoke() {
        // The view model is fetched on each invoke, so this action keeps only the fragment and the
        // network.
        NetworkListViewModel cyneRoViewModel = this.fragment.getViewModel();
        String ssid = this.input.ssid;
        h_2.e(ssid, "text");
        // Only the network's SSID is passed on. No other WifiNetwork field is used here.
        f_2.b(cyneRoViewModel.appCoroutineScope, null, null, new CyneRoViewModel$addTrustedWifiNetwork$1(cyneRoViewModel, ssid, null), 3);
        return k.a;
    }
}
