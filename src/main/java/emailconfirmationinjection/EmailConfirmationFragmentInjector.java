package emailconfirmationinjection;

import com.rallerex.vyprvpn.app.ui.emailconfirmation.EmailConfirmationFragment;

/**
 * Implemented by the component; the Hilt base class casts its component to this type and
 * injects through it.
 */
public interface EmailConfirmationFragmentInjector {
  void injectEmailConfirmationFragment(EmailConfirmationFragment emailConfirmationFragment);
}
