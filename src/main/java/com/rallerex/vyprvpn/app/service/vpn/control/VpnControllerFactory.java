/*
 * Returns one shared controller per process, chosen by platform API level: level 14 and above gets
 * the OpenVPN-backed implementation, lower levels get the mock.
 */
package com.rallerex.vyprvpn.app.service.vpn.control;

import android.content.Context;
import android.os.Build;

public class VpnControllerFactory {
    private static VpnController sVpnController2X = null;
    private static VpnController sVpnController4X = null;

    public static VpnController getVpnController(Context context) {
        if (Build.VERSION.SDK_INT >= 14) {
            if (sVpnController4X == null) {
                // Only the first caller's context is used to build the controller; later calls
                // ignore their context argument.
                sVpnController4X = new Vpn4xControllerImpl(context);
            }
            return sVpnController4X;
        } else {
            if (sVpnController2X == null) {
                sVpnController2X = new Vpn2xControllerMock(context);
            }
            return sVpnController2X;
        }
    }
}
