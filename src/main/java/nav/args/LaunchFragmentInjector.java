package nav.args;

import com.rallerex.vyprvpn.app.ui.launch.LaunchFragment;

/**
 * Implemented by the component; the Hilt base class casts its component to this type and
 * injects through it.
 */
public interface LaunchFragmentInjector {
  void inject(LaunchFragment launchFragment);
}
