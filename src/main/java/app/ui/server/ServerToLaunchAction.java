/*
 * Navigation directions from the server screen to the launch screen with fixed arguments:
 * destination_after_login is 1 and nextDestination is -1.
 */
package app.ui.server;

import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;

import androidx.navigation.NavDirections;

public final class ServerToLaunchAction implements NavDirections {

    public final int actionId;
    public final int destinationAfterLogin;
    public final int nextDestination;
    /**
     * The int argument is ignored; every instance gets the same field values.
     */
    public ServerToLaunchAction(int i) {
        this.destinationAfterLogin = 1;
        this.nextDestination = -1;
        this.actionId = R.id.action_serverFragment_to_launchFragment;
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        // Writes a literal 1 instead of reading destinationAfterLogin; both are 1 because the
        // constructor fixes the field.
        bundle.putInt("destination_after_login", 1);
        bundle.putInt("nextDestination", this.nextDestination);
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
        if (!(other instanceof ServerToLaunchAction)) {
            return false;
        }
        ServerToLaunchAction serverToLaunchAction = (ServerToLaunchAction) other;
        // actionId is not compared, and both compared fields are fixed, so any two instances are
        // equal.
        if (this.destinationAfterLogin == serverToLaunchAction.destinationAfterLogin && this.nextDestination == serverToLaunchAction.nextDestination) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // With the fixed fields this is 1 * 31 + (-1) = 30 for every instance.
        return (Integer.hashCode(this.destinationAfterLogin) * 31) + Integer.hashCode(this.nextDestination);
    }

    public String toString() {
        return "ActionServerFragmentToLaunchFragment(destinationAfterLogin=" + this.destinationAfterLogin + ", nextDestination=" + this.nextDestination + ")";
    }
}
