package com.rallerex.vyprvpn.app.service;

import android.app.IntentService;

import app.service.injectors.NotificationActionServiceInjector;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_NotificationActionService extends IntentService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_NotificationActionService(String name) {
    super(name);
  }

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((NotificationActionServiceInjector) generatedComponent()).inject((NotificationActionService) this);
    }
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }
}
