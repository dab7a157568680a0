/*
 * Serves as a deferred call whose three untyped fields mean different things per case number. Case
 * 0 builds a WireGuardCore from an OpenVpnController's context, the preferences and an event
 * listener, and returns it. Any other case posts the credential callback's onResult, with the
 * stored listener object as the result, onto the stored executor and returns Unit at once, without
 * waiting for the callback to run.
 */
package app.vpn.providers;

import androidx.credentials.CredentialManagerCallback;

import com.rallerex.vypervpn.vpncontroller.control.OpenVpnController;
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.wireguard.android.WireGuardCore;

import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VpnComponentProvider implements Function0<Object> {
    public final int caseIndex;
    public final Object source;
    public final Object dependency;
    public final Object listener;

    public VpnComponentProvider(Object source, Object dependency, Object listener, int caseIndex) {
        this.caseIndex = caseIndex;
        this.source = source;
        this.dependency = dependency;
        this.listener = listener;
    }

    @Override
    public final Object invoke() {
        // caseIndex selects which action this instance performs
        switch (this.caseIndex) {
            case 0:
                return new WireGuardCore(((OpenVpnController) this.source).context, (VyprPreferences) this.dependency, (VpnControllerEventListener) this.listener);
            default:
                ((Executor) this.source).execute(() -> ((CredentialManagerCallback) this.dependency).onResult(this.listener));
                return Unit.INSTANCE;
        }
    }
}
