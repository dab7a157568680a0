/*
 * Base VPN service that lazily builds a Hilt service component and runs its injection step only
 * once before the platform's own onCreate. The component is created on first request and reused
 * for the life of the service.
 */
package app.vpn.core;

import android.net.VpnService;

import com.rallerex.vypervpn.vpncontroller.openvpn.operators.VpnServiceOperator;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class BaseVpnService extends VpnService implements GeneratedComponentManager<Object> {
   public volatile ServiceComponentManager component;
   public final Object lock = new Object();
   public boolean injected = false;

   @Override
   public final Object generatedComponent() {
      // Double-checked locking: the volatile field lets later calls skip the lock, and the second
      // check stops two threads that both saw null from each building a component.
      if (this.component == null) {
         synchronized (this.lock) {
            if (this.component == null) {
               this.component = new ServiceComponentManager(this);
            }
         }
      }

      return this.component.generatedComponent();
   }

   @Override
   public final void onCreate() {
      if (!this.injected) {
         this.injected = true;
         // The casts check the component and service types; no members are injected
         VpnServiceInjector injector = (VpnServiceInjector) this.generatedComponent();
         VpnServiceOperator operator = (VpnServiceOperator) this;
      }

      super.onCreate();
   }
}
