package app.util2;

import java.text.DecimalFormat;

import com.rallerex.vyprvpn.app.common.logging.Logger;
import app.support.InstrumentationHelper;

/**
 * Convert a count in bytes to a concise human-readable representation.
 */
public final class ByteFormatter {
  /**
   * Convert a count in bytes to a concise human-readable representation.
   *
   * @param byteCount A count of bytes to display in human-readable format.
   * @return The `byteCount` formatted as a string with the unit appended.
   */
  public static String formatBytes(long byteCount) {
    // Binary units are used: 1 KB is 1024 bytes and 1 MB is 1048576 bytes.
    long KILO = 1024;
    long MEGA = KILO * KILO;
    long GIGA = MEGA * KILO;
    long TERA = GIGA * KILO;

    double truncated;

    // A negative count is displayed as "0 B".
    if (byteCount < 0) {
      Logger.INSTANCE.debug("Invalid argument %s - must be positive, truncating to zero.",
          (double)byteCount);
      truncated = 0.0;
    } else {
      truncated = (double)byteCount;
    }

    String unit = null;
    CharSequence truncatedStr = null;
    if (truncated >= KILO && truncated < MEGA) {
      // "####.##" keeps at most two decimals and drops trailing zeros: 1536 gives "1.5 KB" and
      // 1048576 gives "1 MB".
      truncatedStr = (CharSequence)(new DecimalFormat("####.##")).format(truncated / (double)KILO);
      unit = "KB";
    } else if (truncated >= MEGA && truncated < GIGA) {
      truncatedStr = (CharSequence)(new DecimalFormat("####.##")).format(truncated / (double)MEGA);
      unit = "MB";
    } else if (truncated >= GIGA && truncated < TERA) {
      truncatedStr = (CharSequence)(new DecimalFormat("####.##")).format(truncated / (double)GIGA);
      unit = "GB";
    } else if (truncated >= TERA) {
      truncatedStr = (CharSequence)(new DecimalFormat("####.##")).format(truncated / (double)TERA);
      unit = "TB";
    } else {
      // Counts below 1024 are shown as whole bytes, for example "512 B".
      truncatedStr = (CharSequence)(new DecimalFormat("####.##")).format(truncated);
      unit = "B";
    }
    return InstrumentationHelper.concat3(truncatedStr, " ", unit);
  }
}
