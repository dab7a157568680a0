/*
 * Navigation action from the customize screen to the launch page that carries two integer
 * arguments: the page to open after login, taken from the constructor, and a next destination
 * fixed at -1.
 */
package customize;

import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;

import androidx.navigation.NavDirections;

public final class ActionCustomizeFragmentToLaunchFragment implements NavDirections {
    public final int destinationAfterLogin;
    public final int nextDestination;
    public final int actionId;

    public ActionCustomizeFragmentToLaunchFragment(int destinationAfterLogin) {
        this.destinationAfterLogin = destinationAfterLogin;
        // Fixed at -1 for every instance, yet still included in equality, hashing, the bundle and
        // toString.
        this.nextDestination = -1;
        this.actionId = R.id.action_customizeFragment_to_launchFragment;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equality compares only the two integer fields; actionId is left out because it is the
        // same for every instance.
        return (o instanceof ActionCustomizeFragmentToLaunchFragment) && this.destinationAfterLogin == ((ActionCustomizeFragmentToLaunchFragment) o).destinationAfterLogin && this.nextDestination == ((ActionCustomizeFragmentToLaunchFragment) o).nextDestination;
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        // The receiver must read these two exact key names, one in snake case and one in camel
        // case.
        bundle.putInt("destination_after_login", this.destinationAfterLogin);
        bundle.putInt("nextDestination", this.nextDestination);
        return bundle;
    }

    @Override
    public int getActionId() {
        return this.actionId;
    }

    public int hashCode() {
        // Combines the two fields with a multiplier of 31; for destinationAfterLogin 4 this gives
        // 4 * 31 + (-1) = 123.
        return Integer.hashCode(this.nextDestination) + (Integer.hashCode(this.destinationAfterLogin) * 31);
    }

    public String toString() {
        return "ActionCustomizeFragmentToLaunchFragment(destinationAfterLogin=" + this.destinationAfterLogin + ", nextDestination=" + this.nextDestination + ")";
    }
}
