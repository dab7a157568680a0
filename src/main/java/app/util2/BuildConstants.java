package app.util2;

import android.os.Build;

/**
 * Constants describing the device's SDK level and the app build.
 */
public final class BuildConstants {

  /**
   * The SDK level of the device.
   */
  public static final int sdkVersion = Build.VERSION.SDK_INT;

  /**
   * The build code of the app.
   */
  public static final int buildCode = 115062;
}
