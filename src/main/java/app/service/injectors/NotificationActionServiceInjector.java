/*
 * Declares one inject method that receives a NotificationActionService so an implementation can
 * supply its dependencies.
 */
package app.service.injectors;

import com.rallerex.vyprvpn.app.service.NotificationActionService;

public interface NotificationActionServiceInjector {
    void inject(NotificationActionService notificationActionService);
}
