/*
 * Carries a navigation action to R.id.action_global_mainFragment with one flag, which getArguments
 * puts into a new Bundle under the key connectVpn. The destination must read that exact key.
 */
package app.component;

import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;

import androidx.navigation.NavDirections;

public final class ActionGlobalMainFragment implements NavDirections {
  public final boolean connectVpn;

  public final int actionId;

  public ActionGlobalMainFragment(boolean connectVpn) {
    this.connectVpn = connectVpn;
    actionId = R.id.action_global_mainFragment;
  }

  @Override
  public Bundle getArguments() {
    Bundle __outBundle = new Bundle();
    boolean connectVpnArg = this.connectVpn;
    __outBundle.putBoolean("connectVpn", connectVpnArg);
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
    ActionGlobalMainFragment that = (ActionGlobalMainFragment) object;
    if (connectVpn != that.connectVpn) {
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = 31 * result + Boolean.hashCode(connectVpn);
    return result;
  }

  @Override
  public String toString() {
    return "ActionGlobalMainFragment(connectVpn=" + connectVpn + ")";
  }
}
