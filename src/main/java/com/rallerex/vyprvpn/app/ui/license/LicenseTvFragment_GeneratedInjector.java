package com.rallerex.vyprvpn.app.ui.license;

/**
 * Implemented by the component; Hilt_LicenseTvFragment casts its component to this type and injects through it.
 */
public interface LicenseTvFragment_GeneratedInjector {
  void injectLicenseTvFragment(LicenseTvFragment licenseTvFragment);
}
