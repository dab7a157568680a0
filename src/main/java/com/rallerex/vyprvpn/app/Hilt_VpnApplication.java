/*
 * Base application class that creates its dependency component lazily: ApplicationComponentManager
 * calls the supplier, which builds VpnApplicationComponent from four modules. onCreate injects the
 * VpnApplication instance once, before Application.onCreate, and the Sentry start-metric calls
 * bracket the whole step.
 */
package com.rallerex.vyprvpn.app;

import android.app.Application;

import io.sentry.android.core.performance.AppStartMetrics;

import app.component.VpnApplicationComponent;
import app.component.VpnApplicationInjector;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;

import modules.ApplicationModule;
import modules.IntentModule;
import modules.ProviderModule;

public abstract class Hilt_VpnApplication extends Application implements GeneratedComponentManager<Object> {
  /**
   * The supplier runs only when the manager first needs a component, and the context module wraps
   * this application instance.
   */
  public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return new VpnApplicationComponent(new ProviderModule(), new ApplicationContextModule(Hilt_VpnApplication.this), new IntentModule(), new ApplicationModule());
    }
  });

  @Override
  public final Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  public boolean injected = false;

  @Override
  public void onCreate() {
    AppStartMetrics.onApplicationCreate(this);
    // The flag makes injection happen at most once, even if onCreate runs again on the same
    // instance.
    if (!injected) {
      injected = true;
      ((VpnApplicationInjector) generatedComponent()).inject((VpnApplication) this);
    }
    super.onCreate();
    AppStartMetrics.onApplicationPostCreate(this);
  }
}
