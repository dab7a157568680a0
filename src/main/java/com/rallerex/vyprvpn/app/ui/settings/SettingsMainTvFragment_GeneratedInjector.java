package com.rallerex.vyprvpn.app.ui.settings;

/**
 * Implemented by the component; Hilt_SettingsMainTvFragment casts its component to this type and injects through it.
 */
public interface SettingsMainTvFragment_GeneratedInjector {
  void injectSettingsMainTvFragment(SettingsMainTvFragment settingsMainTvFragment);
}
