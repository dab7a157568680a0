/*
 * Declares one inject method that receives a ConnectOnUntrustedWifiService so an implementation
 * can supply its dependencies.
 */
package app.service.injectors;

import com.rallerex.vyprvpn.app.service.ConnectOnUntrustedWifiService;

public interface ConnectOnUntrustedWifiServiceInjector {
    void inject(ConnectOnUntrustedWifiService connectOnUntrustedWifiService);
}
