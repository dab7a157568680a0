package plansnav;

import android.os.Bundle;

/**
 * The plans screen's navigation arguments: where to go once signed in (4, the main screen, when
 * none was passed).
 */
public final class PlansFragmentArgs {
  public final int destinationAfterLogin;

  public PlansFragmentArgs(int destinationAfterLogin) {
    this.destinationAfterLogin = destinationAfterLogin;
  }

  public static PlansFragmentArgs fromBundle(Bundle bundle) {
    bundle.setClassLoader(PlansFragmentArgs.class.getClassLoader());
    return new PlansFragmentArgs(bundle.containsKey("destination_after_login") ? bundle.getInt("destination_after_login") : 4);
  }
}
