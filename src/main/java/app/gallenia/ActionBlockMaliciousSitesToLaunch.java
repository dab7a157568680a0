/*
 * Navigation action from the block-malicious-sites screen to the launch screen, carrying two fixed
 * integer arguments. getActionId gives the resource id the navigation controller follows.
 * getArguments packs destinationAfterLogin and nextDestination into a Bundle under the keys the
 * destination reads. equals, hashCode and toString cover only those two values.
 */
package app.gallenia;

import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;

import androidx.navigation.NavDirections;

public final class ActionBlockMaliciousSitesToLaunch
  implements NavDirections
{
  public final int actionId;
  public final int destinationAfterLogin;
  public final int nextDestination;
  
  /**
   * The parameter is not read, so every instance holds destinationAfterLogin 2 and nextDestination
   * -1.
   */
  public ActionBlockMaliciousSitesToLaunch(int ignored)
  {
    destinationAfterLogin = 2;
    nextDestination = -1;
    actionId = R.id.action_blockMaliciousSitesFragment_to_launchFragment;
  }
  
  @Override
  public final Bundle getArguments()
  {
    Bundle bundle = new Bundle();
    bundle.putInt("destination_after_login", destinationAfterLogin);
    bundle.putInt("nextDestination", nextDestination);
    return bundle;
  }
  
  @Override
  public final int getActionId()
  {
    return actionId;
  }
  
  public final boolean equals(Object other)
  {
    if (this != other)
    {
      if (other instanceof ActionBlockMaliciousSitesToLaunch)
      {
        ActionBlockMaliciousSitesToLaunch action = (ActionBlockMaliciousSitesToLaunch)other;
        if ((destinationAfterLogin == action.destinationAfterLogin) && (nextDestination == action.nextDestination)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
  
  /**
   * With those fixed values this is 2 * 31 + (-1) = 61 for every instance.
   */
  public final int hashCode()
  {
    return Integer.hashCode(nextDestination) + (Integer.hashCode(destinationAfterLogin) * 31);
  }
  
  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("ActionBlockMaliciousSitesFragmentToLaunchFragment(destinationAfterLogin=");
    builder.append(destinationAfterLogin);
    builder.append(", nextDestination=");
    builder.append(nextDestination);
    builder.append(")");
    return builder.toString();
  }
}
