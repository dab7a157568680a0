package logindi;

import com.rallerex.vyprvpn.app.ui.login.LoginFragment;

/**
 * Implemented by the component; the Hilt base class casts its component to this type and
 * injects through it.
 */
public interface LoginComponent {
  void inject(LoginFragment loginFragment);
}
