/*
 * Carries one int, destinationAfterLogin, into a navigation action. The constructor fixes the
 * action id, and getArguments packs the int under the key destination_after_login.
 * LaunchNavigationObserver reads that same key, defaulting to 4, before it builds this class for
 * the Plans state.
 */
package app.component;

import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;

import androidx.navigation.NavDirections;

/**
 * Navigation action to the plans screen. getArguments() supplies the arguments Bundle and getActionId() the action id.
 */
public final class ActionGlobalPlansFragment implements NavDirections {
  public final int destinationAfterLogin;

  public final int actionId;

  public ActionGlobalPlansFragment(int destinationAfterLogin) {
    this.destinationAfterLogin = destinationAfterLogin;
    actionId = R.id.action_global_plansFragment;
  }

  @Override
  public Bundle getArguments() {
    Bundle __result = new Bundle();
    __result.putInt("destination_after_login", this.destinationAfterLogin);
    return __result;
  }

  @Override
  public int getActionId() {
    return actionId;
  }

  /**
   * Only destinationAfterLogin is compared and actionId is left out. This stays consistent because
   * every instance gets the same resource id, and hashCode hashes the same single field.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ActionGlobalPlansFragment that = (ActionGlobalPlansFragment) object;
    if (destinationAfterLogin != that.destinationAfterLogin) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return Integer.hashCode(destinationAfterLogin);
  }

  @Override
  public String toString() {
    return "ActionGlobalPlansFragment(" + "destinationAfterLogin=" + destinationAfterLogin + ")";
  }
}
