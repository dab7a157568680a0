package app.dns.listener;

import com.rallerex.vyprvpn.app.ui.dns.DnsFragment;

/**
 * Callback that applies changes to a {@link DnsFragment}.
 */
public interface DnsFragmentCallback {
    /**
     * Applies the changes to the given fragment.
     *
     * @param dnsFragment The dns fragment to apply the changes to.
     */
    void applyToFragment(DnsFragment dnsFragment);
}
