/*
 * Navigation directions for the main-to-launch action: a fixed action id plus two integer
 * arguments bundled for the destination. Every instance holds the same constants, so all instances
 * are equal and share one hash.
 */
package app.mainscreen;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.rallerex.vyprvpn.app.R;

public final class ActionMainFragmentToLaunchFragment implements NavDirections {
    public final int nextDestination;
    public final int actionId;
    public final int destinationAfterLogin;

    /**
     * The flags argument is never read; every field gets a constant.
     */
    public ActionMainFragmentToLaunchFragment(int flags) {
        this.nextDestination = -1;
        this.destinationAfterLogin = 4;
        this.actionId = R.id.action_mainFragment_to_launchFragment;
    }

    /**
     * Builds a new Bundle on each call; the keys nextDestination and destination_after_login are
     * spelled differently from the field names.
     */
    @Override
    public final Bundle getArguments() {
        Bundle result = new Bundle();
        result.putInt("nextDestination", this.nextDestination);
        result.putInt("destination_after_login", this.destinationAfterLogin);
        return result;
    }

    @Override
    public final int getActionId() {
        return this.actionId;
    }

    /**
     * Compares only the two argument values; actionId is not compared, and it is the same constant
     * for every instance.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ActionMainFragmentToLaunchFragment)) {
            return false;
        }
        ActionMainFragmentToLaunchFragment that = (ActionMainFragmentToLaunchFragment) other;
        if (this.nextDestination != that.nextDestination) {
            return false;
        }
        return this.destinationAfterLogin == that.destinationAfterLogin;
    }

    @Override
    public final int hashCode() {
        return (Integer.hashCode(this.nextDestination) * 31) + Integer.hashCode(this.destinationAfterLogin);
    }

    @Override
    public final String toString() {
        return "ActionMainFragmentToLaunchFragment(nextDestination=" + this.nextDestination + ", destinationAfterLogin=" + this.destinationAfterLogin + ")";
    }
}
