package com.rallerex.vyprvpn.app.ui.launch;

/**
 * Implemented by the component; Hilt_LaunchTvFragment casts its component to this type and injects through it.
 */
public interface LaunchTvFragment_GeneratedInjector {
  void injectLaunchTvFragment(LaunchTvFragment launchTvFragment);
}
