/*
 * Describes a fixed navigation action: getActionId returns
 * R.id.action_global_blockMaliciousSitesFragment, and getArguments always yields a new Bundle
 * holding turn_on set to false.
 */
package app.component;

import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;

import androidx.navigation.NavDirections;

public final class ActionGlobalBlockMaliciousSitesFragment implements NavDirections {
  public final int actionId;

  /**
   * The int argument is not read, so every instance is built the same way.
   */
  public ActionGlobalBlockMaliciousSitesFragment(int ignored) {
    actionId = R.id.action_global_blockMaliciousSitesFragment;
  }

  @Override
  public Bundle getArguments() {
    Bundle __outBundle = new Bundle();
    boolean turnOn = false;
    __outBundle.putBoolean("turn_on", turnOn);
    return __outBundle;
  }

  @Override
  public int getActionId() {
    return actionId;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = 31 * result + Boolean.hashCode(false);
    return result;
  }

  @Override
  public String toString() {
    return "ActionGlobalBlockMaliciousSitesFragment(turnOn=false)";
  }
}
