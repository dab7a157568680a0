/*
 * Activity-result contract that launches the system VPN consent screen obtained from
 * VpnService.prepare and reports whether the user accepted.
 */
package app.vpn.permission;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import androidx.activity.result.contract.ActivityResultContract;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class VpnPermissionContract extends ActivityResultContract<Unit, Boolean> {
    @Override
    public final Intent createIntent(Context context, Unit input) {
        Intrinsics.checkNotNullParameter(input, "input");
        // prepare returns null when consent is already granted, and the check below then throws,
        // so launch this only after prepare has returned an Intent.
        Intent intent = VpnService.prepare(context);
        Intrinsics.checkNotNullExpressionValue(intent, "prepare(...)");
        return intent;
    }

    @Override
    public final Boolean parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK; a cancelled dialog (0) maps to false.
        return resultCode == -1;
    }
}
