package app.ui.clicks;

import ab.l_2;

import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;

import s2.b0_2;

/**
 * This navigation action carries the protocol as the int argument "protocol". Equality and hashing
 * use only that value.
 */
public final class ProtocolToPortAction implements b0_2 {
    public final int protocol;

    public ProtocolToPortAction(int i) {
        this.protocol = i;
    }

    @Override // s2.b0_2
    public final Bundle a() {
        // Each call returns a new Bundle.
        Bundle bundle = new Bundle();
        bundle.putInt("protocol", this.protocol);
        return bundle;
    }

    @Override // s2.b0_2
    public final int b() {
        return R.id.action_protocolFragment_to_portFragment;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof ProtocolToPortAction) && this.protocol == ((ProtocolToPortAction) obj).protocol;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.protocol);
    }

    @Override
    public final String toString() {
        return l_2.k(this.protocol, "ActionProtocolFragmentToPortFragment(protocol=", ")");
    }
}
