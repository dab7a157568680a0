/*
 * Base JobIntentService that builds its ServiceComponentManager on first use and injects the
 * NetworkTestService instance once in onCreate, before JobIntentService's own setup runs.
 */
package com.rallerex.vyprvpn.app.common;

import androidx.core.app.JobIntentService;

import di.NetworkTestServiceInjector;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class Hilt_NetworkTestService extends JobIntentService implements GeneratedComponentManager<Object> {
  public volatile ServiceComponentManager component;

  public final Object componentLock = new Object();

  @Override
  public final Object generatedComponent() {
    // Double-checked locking on a volatile field creates exactly one manager even when threads
    // race, and the lock is skipped once it exists.
    if (component == null) {
      synchronized (componentLock) {
        if (component == null) {
          component = new ServiceComponentManager(this);
        }
      }
    }
    return component.generatedComponent();
  }

  public boolean injected = false;

  @Override
  public final void onCreate() {
    // Injection happens only on the first onCreate, so that fields are set before super.onCreate.
    if (!injected) {
      injected = true;
      ((NetworkTestServiceInjector) generatedComponent()).inject((NetworkTestService) this);
    }
    super.onCreate();
  }
}
