package dns;

import java.util.Locale;

/**
 * Host names as the blocker compares them: lower case, without a trailing dot or a "www." prefix.
 */
public final class DnsNames {
    private DnsNames() {
    }

    public static String normalize(String host) {
        String name = host.trim().toLowerCase(Locale.US);
        if (name.endsWith(".")) {
            name = name.substring(0, name.length() - 1);
        }
        if (name.startsWith("www.")) {
            name = name.substring(4);
        }
        return name;
    }
}
