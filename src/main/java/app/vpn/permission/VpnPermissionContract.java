package app.vpn.permission;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import gd.h_2;

public final class VpnPermissionContract extends h.a_2 {
    @Override
    public final Intent a(Context context, Object input) {
        h_2.e(input, "input");
        Intent intent = VpnService.prepare(context);
        h_2.d(intent, "prepare(...)");
        return intent;
    }

    @Override
    public final Object c(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK, so the result is true only when the user accepted the VPN
        // request.
        return resultCode == -1;
    }
}
