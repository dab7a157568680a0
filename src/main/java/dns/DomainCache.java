package dns;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Hosts the user has already allowed or denied.
 */
public final class DomainCache {
    private final Set<String> hosts = Collections.synchronizedSet(new HashSet<>());

    public boolean contains(String host) {
        return hosts.contains(host);
    }

    public void add(String host) {
        hosts.add(host);
    }
}
