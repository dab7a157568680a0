package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rallerex.vyprvpn.app.Hilt_VpnApplication;
import com.rallerex.vyprvpn.app.common.logging.Logger;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/**
 * Interface exposing useful information about the device on which this app is running.
 */
public interface DeviceInfo {

  /**
   * `true` if the device's primary locale has China's country code or the Chinese language.
   */
  boolean isChinaLocale();

  /**
   * The time at which this app was installed. Return `null` if the value cannot be retrieved.
   */
  Long getInstallTime();

  /**
   * Implementation of the DeviceInfo interface.
   */
  final class DeviceInfoImpl implements DeviceInfo {
    public final Hilt_VpnApplication application;

    /**
     * @param application The application object.
     */
    public DeviceInfoImpl(Hilt_VpnApplication application) {
      this.application = application;
    }

    @Override
    public final boolean isChinaLocale() {
      try {
        Locale deviceLocale = application.getResources().getConfiguration().getLocales().get(0);
        // Either match is enough: "zh" with any country counts, and so does any language with
        // China's country code.
        return (Intrinsics.areEqual(deviceLocale.getISO3Country(), Locale.CHINA.getISO3Country()))
            || (Intrinsics.areEqual(deviceLocale.getLanguage(), Locale.CHINA.getLanguage()));
      } catch (Exception e) {
        // getISO3Country can throw MissingResourceException; any failure is logged and reported as
        // not China.
        Logger.INSTANCE.error(e);
        return false;
      }
    }

    @Override
    public final Long getInstallTime() {
      Context ctx = this.application;
      PackageManager packageManager = ctx.getPackageManager();
      PackageInfo packageInfo;
      try {
        // Failing to find this app's own package gives null rather than an exception.
        packageInfo = packageManager.getPackageInfo(ctx.getPackageName(),
            PackageManager.GET_META_DATA);
      } catch (PackageManager.NameNotFoundException ignore) {
        packageInfo = null;
      }
      Long result = null;
      if (packageInfo != null) {
        // firstInstallTime is milliseconds since the epoch.
        result = packageInfo.firstInstallTime;
      }
      return result;
    }
  }
}
