/*
 * Ignores the Integer it receives. On each call it launches the activity's server-option update
 * for the connection type through f_2.b, passing u_2.a of the activity.
 */
package com.rallerex.vyprvpn.app.ui;

import androidx.lifecycle.u_2;

import fd.l_2;

import qc.k;

import qd.f_2;

public final class ConnectionTypeListener implements l_2 {
    public final MainActivity activity;

    public ConnectionTypeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        Integer num = (Integer) obj;
        int i = MainActivity.requestCode;
        f_2.b(u_2.a(this.activity), null, null, new MainActivity$updateServerOptionForConnectionType$1(this.activity, null), 3);
        return k.a;
    }
}
