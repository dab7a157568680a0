package com.rallerex.vyprvpn.app.ui.main;

/**
 * Implemented by the component; Hilt_MainTvFragment casts its component to this type and injects through it.
 */
public interface MainTvFragment_GeneratedInjector {
  void injectMainTvFragment(MainTvFragment mainTvFragment);
}
