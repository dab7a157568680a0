/*
 * Declares one inject method that receives a ConnectionNotificationService so an implementation
 * can supply its dependencies.
 */
package app.service.injectors;

import com.rallerex.vyprvpn.app.service.ConnectionNotificationService;

public interface ConnectionNotificationServiceInjector {
    void inject(ConnectionNotificationService connectionNotificationService);
}
