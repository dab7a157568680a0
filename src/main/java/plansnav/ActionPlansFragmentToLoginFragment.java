package plansnav;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.rallerex.vyprvpn.app.R;

/**
 * Navigation action from the plans screen to sign-in, carrying where to go after the login.
 */
public final class ActionPlansFragmentToLoginFragment implements NavDirections {
  public final int destinationAfterLogin;

  public ActionPlansFragmentToLoginFragment(int destinationAfterLogin) {
    this.destinationAfterLogin = destinationAfterLogin;
  }

  @Override
  public Bundle getArguments() {
    Bundle result = new Bundle();
    result.putInt("destination_after_login", this.destinationAfterLogin);
    return result;
  }

  @Override
  public int getActionId() {
    return R.id.action_plansFragment_to_loginFragment;
  }
}
