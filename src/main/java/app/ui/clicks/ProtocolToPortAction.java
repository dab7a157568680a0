/*
 * Carries one integer protocol argument for the navigation action from the protocol screen to the
 * port screen, packing it into a Bundle under the key "protocol" whenever arguments are requested.
 * Equality and hash code depend only on that integer, so two actions built with the same protocol
 * compare equal.
 */
package app.ui.clicks;

import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;

import androidx.navigation.NavDirections;

public final class ProtocolToPortAction implements NavDirections {
    public final int protocol;

    public ProtocolToPortAction(int i) {
        this.protocol = i;
    }

    @Override
    public final Bundle getArguments() {
        // A new Bundle is built on each call, so changes a caller makes to it never reach the
        // stored protocol.
        Bundle bundle = new Bundle();
        bundle.putInt("protocol", this.protocol);
        return bundle;
    }

    @Override
    public final int getActionId() {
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
        return "ActionProtocolFragmentToPortFragment(protocol=" + this.protocol + ")";
    }
}
