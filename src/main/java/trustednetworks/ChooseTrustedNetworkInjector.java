package trustednetworks;

import com.rallerex.vyprvpn.app.ui.choosetrustednetwork.ChooseTrustedNetworkFragment;

/**
 * Implemented by the component; the Hilt base class casts its component to this type and
 * injects through it.
 */
public interface ChooseTrustedNetworkInjector {
  void inject(ChooseTrustedNetworkFragment chooseTrustedNetworkFragment);
}
