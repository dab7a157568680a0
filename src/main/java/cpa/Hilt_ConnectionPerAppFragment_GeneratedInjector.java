package cpa;

import com.rallerex.vyprvpn.app.ui.cpa.ConnectionPerAppFragment;

/**
 * Implemented by the component; the Hilt base class casts its component to this type and
 * injects through it.
 */
public interface Hilt_ConnectionPerAppFragment_GeneratedInjector {
  void injectConnectionPerAppFragment(ConnectionPerAppFragment connectionPerAppFragment);
}
