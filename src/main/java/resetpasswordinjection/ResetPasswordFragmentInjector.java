package resetpasswordinjection;

import com.rallerex.vyprvpn.app.ui.reset.ResetPasswordFragment;

/**
 * Implemented by the component; the Hilt base class casts its component to this type and
 * injects through it.
 */
public interface ResetPasswordFragmentInjector {
  void injectResetPasswordFragment(ResetPasswordFragment resetPasswordFragment);
}
