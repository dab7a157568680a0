/*
 * Adds the SSID of the given Wi-Fi network as trusted when run as a no-argument callback. invoke
 * reads the fragment's view model, checks the SSID, launches a coroutine in the view model's app
 * coroutine scope that calls addTrustedWifiNetwork, and returns Unit at once without waiting for
 * it.
 */
package com.rallerex.vyprvpn.app.ui.cynero;

import app.cynero.NetworkListViewModel;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;




import app.events.WifiNetwork;

public final class AddTrustedWifiNetworkAction implements Function0<Unit> {
    public final CyneRoFragment fragment;
    public final WifiNetwork input;

    public AddTrustedWifiNetworkAction(CyneRoFragment cyneRoFragment, WifiNetwork wifiNetwork) {
        this.fragment = cyneRoFragment;
        this.input = wifiNetwork;
    }

    @Override
    public final Unit invoke() {
        NetworkListViewModel cyneRoViewModel = this.fragment.getViewModel();
        String ssid = this.input.ssid;
        // A null SSID throws here, before any coroutine is started.
        Intrinsics.checkNotNullExpressionValue(ssid, "text");
        BuildersKt.launch(cyneRoViewModel.getAppCoroutineScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> AddTrustedWifiNetworkKt.addTrustedWifiNetwork(cyneRoViewModel, ssid, continuation));
        return Unit.INSTANCE;
    }
}
