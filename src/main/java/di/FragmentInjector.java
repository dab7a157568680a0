package di;

import com.rallerex.vyprvpn.app.ui.getstarted.GetStartedFragment;

/**
 * Implemented by the component; the Hilt base class casts its component to this type and
 * injects through it.
 */
public interface FragmentInjector {
  void injectFragment(GetStartedFragment getStartedFragment);
}
