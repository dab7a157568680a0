/*
 * Single-method injector that takes a ConnectionDetailsFragment as its target.
 */
package app.navigation;

import com.rallerex.vyprvpn.app.ui.connectiondetails.ConnectionDetailsFragment;

public interface ConnectionDetailsInjector {
    void inject(ConnectionDetailsFragment connectionDetailsFragment);
}
