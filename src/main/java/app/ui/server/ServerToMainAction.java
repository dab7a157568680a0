/*
 * Navigation directions from the server screen to the main screen, carrying a connectVpn argument
 * that the constructor always sets to true.
 */
package app.ui.server;

import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;

import androidx.navigation.NavDirections;

public final class ServerToMainAction implements NavDirections {

    public final int actionId;
    public final boolean connectVpn;
    /**
     * The int argument is ignored.
     */
    public ServerToMainAction(int i) {
        this.connectVpn = true;
        this.actionId = R.id.action_serverFragment_to_mainFragment;
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("connectVpn", this.connectVpn);
        return bundle;
    }

    @Override
    public int getActionId() {
        return this.actionId;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Only connectVpn is compared, and it is always true, so all instances are equal.
        if (!(other instanceof ServerToMainAction) || this.connectVpn != ((ServerToMainAction) other).connectVpn) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Boolean.hashCode(true) is 1231, the hash of every instance.
        return Boolean.hashCode(this.connectVpn);
    }

    public String toString() {
        return "ActionServerFragmentToMainFragment(connectVpn=" + this.connectVpn + ")";
    }
}
