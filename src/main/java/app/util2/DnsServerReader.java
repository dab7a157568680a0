package app.util2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.StringTokenizer;

import com.rallerex.vyprvpn.app.common.logging.Logger;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Obtain a list of all configured DNS servers from the Android system.
 */
public final class DnsServerReader {
  /**
   * Call this function to obtain the set of DNS servers. It reads the output of `getprop` and
   * keeps the values of `net.dns*` properties that look like IPv4 or IPv6 addresses.
   */
  public static HashSet getDnsServers() {
    HashSet pDNS = new HashSet();

    Process process = null;
    try {
      process = Runtime.getRuntime().exec("getprop");
      InputStream inputStream = process.getInputStream();
      InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
      BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

      String line;
      while ((line = bufferedReader.readLine()) != null) {
        // Splits on ':', so property is the text before the first colon and value the text after
        // it.
        StringTokenizer st = new StringTokenizer(line, ":");
        String property = st.nextToken();
        Intrinsics.checkNotNull(property);
        if (StringsKt.startsWith(new Regex("[ \\[\\]]").replace(property, ""), "net.dns", false)) {
          String value = line.substring(line.indexOf(':') + 1);
          Intrinsics.checkNotNull(value);
          // Strips spaces and square brackets so the address can be matched on its own.
          value = new Regex("[ \\[\\]]").replace(value, "");

          if ((new Regex("^\\d+(\\.\\d+){3}$").matches(value)
              || (new Regex("^[0-9a-f]+(:[0-9a-f]*)+:[0-9a-f]+$").matches(value)))
              && !pDNS.contains(value)) {
            pDNS.add(value);
          }
        }
      }
    } catch (Exception e) {
      // Reading stops at the first exception; servers collected before it are still returned.
      Logger.INSTANCE.warn("error in getting DNS servers");
    } finally {
      if (process != null) {
        process.destroy();
      }
    }

    return pDNS;
  }
}
