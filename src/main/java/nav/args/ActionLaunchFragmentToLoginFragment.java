/*
 * Navigation directions for the launch-to-sign-in action. The controller reads the fixed action id
 * and a bundle holding the one int under destination_after_login. Equality, hash and text use only
 * that int, so two directions to the same destination compare equal.
 */
package nav.args;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.rallerex.vyprvpn.app.R;

/**
 * Navigation action from the launch screen to sign-in, carrying where to go after the login.
 */
public final class ActionLaunchFragmentToLoginFragment implements NavDirections {
  public final int destinationAfterLogin;

  public final int actionId = R.id.action_launchFragment_to_loginFragment;

  public ActionLaunchFragmentToLoginFragment(int destinationAfterLogin) {
    this.destinationAfterLogin = destinationAfterLogin;
  }

  @Override
  public Bundle getArguments() {
    // A new bundle is built on every call, so callers may change it without touching this object.
    Bundle result = new Bundle();
    result.putInt("destination_after_login", this.destinationAfterLogin);
    return result;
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
    return destinationAfterLogin == ((ActionLaunchFragmentToLoginFragment) object).destinationAfterLogin;
  }

  @Override
  public int hashCode() {
    return Integer.hashCode(destinationAfterLogin);
  }

  @Override
  public String toString() {
    return "ActionLaunchFragmentToLoginFragment(destinationAfterLogin=" + destinationAfterLogin + ")";
  }
}
