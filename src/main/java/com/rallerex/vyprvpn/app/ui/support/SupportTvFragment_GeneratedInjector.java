package com.rallerex.vyprvpn.app.ui.support;

/**
 * Implemented by the component; Hilt_SupportTvFragment casts its component to this type and injects through it.
 */
public interface SupportTvFragment_GeneratedInjector {
  void injectSupportTvFragment(SupportTvFragment supportTvFragment);
}
