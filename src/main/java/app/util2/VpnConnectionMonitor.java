package app.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.SystemClock;

import com.rallerex.vyprvpn.app.Hilt_VpnApplication;
import com.rallerex.vyprvpn.app.common.GlobalStateManager;
import connection.ConnectionEvent;
import com.rallerex.vyprvpn.app.common.logging.Logger;

import kotlin.jvm.internal.Intrinsics;

/**
 * Monitor that determines whether any non-VPN network with internet capability is available and
 * publishes changes of that state via the app's global state manager.
 */
public final class VpnConnectionMonitor {
  public final GlobalStateManager stateManager;
  public final Hilt_VpnApplication application;
  /**
   * Last known state. It is returned whenever no fresh check can be made.
   */
  public boolean connected;

  /**
   * @param globalStateManager The global state manager on which to broadcast connection state.
   */
  public VpnConnectionMonitor(Hilt_VpnApplication application,
      GlobalStateManager globalStateManager) {
    this.application = application;
    this.stateManager = globalStateManager;
    this.connected = true; // Assumed connected until the first check.
  }

  /**
   * Check whether any network has both the internet and the not-VPN capability. Returns the last
   * known state when no connectivity manager is available.
   */
  public final boolean isNetworkAvailable() {
    try {
      // A service that is not a ConnectivityManager is treated the same as no manager.
      Object service = this.application.getSystemService(Context.CONNECTIVITY_SERVICE);
      ConnectivityManager connectivityManager = (service instanceof ConnectivityManager)
          ? (ConnectivityManager) service : null;
      if (connectivityManager == null) {
        return this.connected;
      }
      boolean found = false;
      Network[] networks = connectivityManager.getAllNetworks();
      Intrinsics.checkNotNullExpressionValue(networks, "getAllNetworks(...)");
      // Stops at the first network with internet access that is not a VPN. VPN networks lack
      // NOT_VPN, and networks with null capabilities are skipped.
      for (Network network : networks) {
        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
        if ((nc != null) && (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            && (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN))) {
          found = true;
          break;
        }
      }
      // Goes through setConnected so that an event is emitted only when the state changes.
      this.setConnected(found);
      return found;
    } catch (RuntimeException exception) {
      // On SDK 30 the error is logged and the last known state is returned.
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
        Logger.INSTANCE.error(exception);
        return this.connected;
      } else {
        // On every other SDK level the exception propagates to the caller.
        throw exception;
      }
    }
  }

  /*
   * Store the connection `status` of this monitor. When it changes, a `ConnectionEvent` with the
   * new status and the current elapsed realtime is posted to the `GlobalStateManager`.
   *
   * @param status The newly determined connection state.
   */
  public final synchronized void setConnected(boolean status) {
    // Comparison and update happen under the lock, so concurrent callers emit one event per
    // change. elapsedRealtime counts milliseconds since boot and ignores wall-clock changes.
    if (status != this.connected) {
      this.connected = status;
      stateManager.getVpnConnectionState().postValue(new ConnectionEvent(this.connected,
          SystemClock.elapsedRealtime()));
    }
  }
}
