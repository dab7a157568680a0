package app.util2;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallerex.vyprvpn.app.common.logging.Logger;
import com.rallerex.vyprvpn.app.common.states.TransportType;
import com.rallerex.vyprvpn.app.common.util.NetworkMonitor;

import java.util.TimerTask;

/**
 * Timer task that queries the transport type of the active network and publishes it through the
 * `NetworkMonitor` instance provided to the constructor.
 */
public final class TransportTypeBroadcaster extends TimerTask {
  public final ConnectivityManager connectivityManager;
  public final NetworkMonitor transportListener;

  /**
   * @param connectivityManager The connectivity manager to use for querying the transport type.
   * @param transportListener The network monitor through which the current physical
   *     transport type is published.
   */
  public TransportTypeBroadcaster(ConnectivityManager connectivityManager,
      NetworkMonitor transportListener) {
    this.connectivityManager = connectivityManager;
    this.transportListener = transportListener;
  }

  @Override
  public final void run() {
    // Null when there is no active network; this maps to NO_CONNECTIVITY.
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    TransportType type;

    // A network that is still connecting already reports its type.
    if ((info != null) && (info.isConnectedOrConnecting())) {
      switch (info.getType()) {
        case ConnectivityManager.TYPE_WIFI:
          type = TransportType.WIFI;
          break;
        case ConnectivityManager.TYPE_MOBILE:
          type = TransportType.CELLULAR;
          break;
        case ConnectivityManager.TYPE_ETHERNET:
          type = TransportType.ETHERNET;
          break;
        case ConnectivityManager.TYPE_VPN:
          type = TransportType.VPN;
          break;
        // Any other legacy type, such as Bluetooth, is reported as NO_CONNECTIVITY.
        default:
          type = TransportType.NO_CONNECTIVITY;
      }
    } else {
      type = TransportType.NO_CONNECTIVITY;
    }

    Logger.INSTANCE.debug("Broadcast current physical network which backs VPN connection: [" + type + "]");
    // Emitted on every run, even when the type has not changed since the last one.
    this.transportListener.getTransportType().postValue(type);
  }
}
