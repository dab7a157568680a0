package vpnbehaviorinjector;

import com.rallerex.vyprvpn.app.ui.vpnbehavior.VpnBehaviorFragment;

/**
 * Implemented by the component; the Hilt base class casts its component to this type and
 * injects through it.
 */
public interface VpnBehaviorFragment_GeneratedInjector {
  void inject(VpnBehaviorFragment vpnBehaviorFragment);
}
