package about.ui;

import com.rallerex.vyprvpn.app.ui.about.AboutFragment;

/**
 * Implemented by the component; the Hilt base class casts its component to this type and
 * injects through it.
 */
public interface AboutFragmentInjector {
  void inject(AboutFragment aboutFragment);
}
