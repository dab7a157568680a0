/*
 * A Function1 callback that casts its argument to ConnectionState and passes it, together with the
 * application, to a new VpnApplication$observeConnectionState$1$1 block, which it hands to f_2.b
 * along with the app's coroutine scope. That scope must be initialised before the first state
 * arrives.
 */
package com.rallerex.vyprvpn.app;

import gd.h_2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

import qd.f_2;

import state.ConnectionState;

public final class ConnectionStateListener implements Function1 {

    public final VpnApplication app;

    public ConnectionStateListener(VpnApplication app) {
        this.app = app;
    }

    /**
     * The block gets its own work scheduled in the scope, and invoke returns Unit straight away.
     */
    @Override
    public final Object invoke(Object o) {
        ConnectionState connectionState = (ConnectionState) o;
        int i = VpnApplication.INITIAL_VALUE;
        VpnApplication vpnApplication = this.app;
        CoroutineScope appCoroutineScope = vpnApplication.appCoroutineScope;
        if (appCoroutineScope == null) {
            // the scope has not been initialised yet
            h_2.j("appCoroutineScope");
            throw null;
        }
        // handles the new state in the application's coroutine scope
        f_2.b(appCoroutineScope, null, null, new VpnApplication$observeConnectionState$1$1(vpnApplication, connectionState, null), 3);
        return Unit.INSTANCE;
    }
}
