package app.util2;

import android.app.Application;
import android.os.Build;

/**
 * The device name NetworkRepository sends after the account id in the "username" header
 * ("account|device").
 */
public final class HostnameProvider {
  private HostnameProvider() {}

  /** The device's model name, e.g. "Pixel 7". */
  public static String getBaseHostname(Application application) {
    return Build.MODEL;
  }
}
