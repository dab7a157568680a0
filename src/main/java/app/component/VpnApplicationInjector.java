/*
 * Single-method injector that takes a VpnApplication instance as its target.
 */
package app.component;

import com.rallerex.vyprvpn.app.VpnApplication;

public interface VpnApplicationInjector {
  void inject(VpnApplication vpnApplication);
}
