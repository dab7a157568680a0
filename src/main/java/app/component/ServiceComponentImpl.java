/*
 * Fills the injected fields of four service types from the singleton component's providers. It
 * keeps no state besides that parent reference, so its results do not depend on which service it
 * was built for.
 */
package app.component;

import app.service.injectors.ConnectOnUntrustedWifiServiceInjector;
import app.service.injectors.NotificationActionServiceInjector;
import com.rallerex.vyprvpn.app.service.NotificationActionService;
import app.service.injectors.VyprOnBootJobServiceInjector;
import com.rallerex.vyprvpn.app.service.ConnectOnUntrustedWifiService;
import com.rallerex.vyprvpn.app.service.VyprOnBootJobService;
import com.rallerex.vyprvpn.app.common.NetworkTestService;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;

import di.NetworkTestServiceInjector;

/**
 * The component of one service; it injects the services whose Hilt base class asks it to.
 */
public final class ServiceComponentImpl implements ServiceComponent, NetworkTestServiceInjector, VyprOnBootJobServiceInjector, ConnectOnUntrustedWifiServiceInjector, NotificationActionServiceInjector, GeneratedComponent {
  public final VpnApplicationComponent singletonComponent;

  public ServiceComponentImpl(VpnApplicationComponent singletonComponent) {
    this.singletonComponent = singletonComponent;
  }

  @Override
  public void inject(NetworkTestService service) {
    // The DAO is wrapped with DoubleCheck.lazy, so its provider is first called when the service
    // first reads it and later reads return the same value; every other field here is fetched
    // eagerly.
    service.wifiNetworkDao = DoubleCheck.lazy(singletonComponent.wifiNetworkDao);
    service.vyprPreferences = singletonComponent.vyprPreferences.get();
    service.stateMachine = singletonComponent.stateMachine.get();
    service.globalStateManager = singletonComponent.globalStateManager.get();
    // The service gets the app-wide coroutine scope, not one bounded by the service's own
    // lifetime.
    service.coroutineScope = singletonComponent.appCoroutineScope.get();
    service.networkConnectivity = singletonComponent.networkMonitor.get();
    service.connectionLogger = singletonComponent.connectionLogger.get();
  }

  @Override
  public void inject(VyprOnBootJobService service) {
    service.vyprPreferences = singletonComponent.vyprPreferences.get();
    service.accountManager = singletonComponent.accountManager.get();
    service.businessLogicUi = singletonComponent.businessLogicUi.get();
  }

  @Override
  public void inject(ConnectOnUntrustedWifiService service) {
    // The same notification manager provider that NotificationActionService is injected from
    // below.
    service.vyprNotifications = singletonComponent.vyprNotificationManager.get();
    service.vyprPreferences = singletonComponent.vyprPreferences.get();
    service.accountManager = singletonComponent.accountManager.get();
  }

  @Override
  public void inject(NotificationActionService service) {
    // Two fields only: the UI business logic and the notification manager, both read eagerly.
    service.businessLogicUi = singletonComponent.businessLogicUi.get();
    service.vyprNotificationManager = singletonComponent.vyprNotificationManager.get();
  }
}
