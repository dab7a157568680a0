/*
 * Static helpers that prefix a tag with TRuntime. and write to Logcat only when that tag is
 * loggable at the debug or error level.
 */
package app.logging;

import android.os.Build;
import android.util.Log;

public final class LogUtils
{
  /**
   * The format is applied to arg only after the level check passes, so a skipped message costs no
   * formatting.
   */
  public static void logDebug(Object arg, String tag, String format)
  {
    String fullTag = buildTag(tag);
    if (Log.isLoggable(fullTag, 3)) {
      Log.d(fullTag, String.format(format, new Object[] { arg }));
    }
  }
  
  public static void logError(String tag, String message, Exception exception)
  {
    String fullTag = buildTag(tag);
    if (Log.isLoggable(fullTag, 6)) {
      Log.e(fullTag, message, exception);
    }
  }
  
  public static String buildTag(String tag)
  {
    // Tags were limited to 23 characters before API 26.
    if (Build.VERSION.SDK_INT < 26)
    {
      // Tag ConnectionService gives TRuntime.ConnectionService, which is 26 characters and is cut
      // to TRuntime.ConnectionServ.
      String fullTag = "TRuntime.".concat(tag);
      if (fullTag.length() > 23) {
        return fullTag.substring(0, 23);
      }
      return fullTag;
    }
    return "TRuntime.".concat(tag);
  }
}
