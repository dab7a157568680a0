/*
 * Navigation action from the customize screen to the malicious-sites page; its arguments always
 * carry turn_on set to false.
 */
package customize;

import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;

import androidx.navigation.NavDirections;

public final class ActionCustomizeFragmentToBlockMaliciousSitesFragment implements NavDirections {
    public final int actionId;

    // The argument is not used; turnOn is always false.
    public ActionCustomizeFragmentToBlockMaliciousSitesFragment(int ignored) {
        this.actionId = R.id.action_customizeFragment_to_blockMaliciousSitesFragment;
    }

    /**
     * Every instance is equal to every other, and hashCode returns the same constant for each,
     * because no instance differs from another in any field.
     */
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof ActionCustomizeFragmentToBlockMaliciousSitesFragment);
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        // The receiving page reads this key, so its spelling must match on both sides.
        bundle.putBoolean("turn_on", false);
        return bundle;
    }

    @Override
    public int getActionId() {
        return this.actionId;
    }

    public int hashCode() {
        return Boolean.hashCode(false);
    }

    public String toString() {
        return "ActionCustomizeFragmentToBlockMaliciousSitesFragment(turnOn=false)";
    }
}
