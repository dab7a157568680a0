package com.rallerex.vyprvpn.app.ui.login;

/**
 * Implemented by the component; Hilt_LoginTvFragment casts its component to this type and injects through it.
 */
public interface LoginTvFragment_GeneratedInjector {
  void injectLoginTvFragment(LoginTvFragment loginTvFragment);
}
