package app.vpn.core;

import android.net.VpnService;

import com.rallerex.vypervpn.vpncontroller.openvpn.operators.VpnServiceOperator;

import jc.g_2;

import mc.b_2;

public abstract class BaseVpnService extends VpnService implements b_2 {
   /**
    * volatile is needed for the double-checked creation in a() to publish a fully built component.
    */
   public volatile g_2 component;
   public final Object lock = new Object();
   public boolean injected = false;

   @Override
   public final Object a() {
      if (this.component == null) {
         synchronized (this.lock) {
            if (this.component == null) {
               this.component = new g_2(this);
            }
         }
      }

      return this.component.a();
   }

   @Override
   public final void onCreate() {
      // Keeps the casts to one run per instance.
      if (!this.injected) {
         this.injected = true;
         // The casts check the component and service types; no members are injected
         VpnServiceInjector injector = (VpnServiceInjector) this.a();
         VpnServiceOperator operator = (VpnServiceOperator) this;
      }

      super.onCreate();
   }
}
