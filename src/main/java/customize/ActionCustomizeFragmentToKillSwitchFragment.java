/*
 * Navigation action from the customize screen to the kill switch page; its arguments always carry
 * turn_on set to false.
 */
package customize;

import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;

import androidx.navigation.NavDirections;

public final class ActionCustomizeFragmentToKillSwitchFragment implements NavDirections {
    public final int actionId;

    // The argument is not used; turnOn is always false.
    public ActionCustomizeFragmentToKillSwitchFragment(int ignored) {
        this.actionId = R.id.action_customizeFragment_to_killSwitchFragment;
    }

    /**
     * Every instance is equal to every other, with one constant hash, because actionId is fixed
     * and turnOn is never stored.
     */
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof ActionCustomizeFragmentToKillSwitchFragment);
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        // The receiving page reads this key, so its spelling must match there.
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
        return "ActionCustomizeFragmentToKillSwitchFragment(turnOn=false)";
    }
}
