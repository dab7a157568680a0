package com.rallerex.vyprvpn.app.common;

import androidx.core.app.JobIntentService;

import di.NetworkTestServiceInjector;

import jc.g_2;

import mc.b_2;

public abstract class Hilt_NetworkTestService extends JobIntentService implements b_2 {
  public volatile g_2 component;

  public final Object componentLock = new Object();

  @Override
  public final Object a() {
    // Double-checked locking on a volatile field builds the component at most once, even with
    // concurrent callers.
    if (component == null) {
      synchronized (componentLock) {
        if (component == null) {
          component = new g_2(this);
        }
      }
    }
    return component.a();
  }

  public boolean injected = false;

  @Override
  public final void onCreate() {
    if (!injected) {
      injected = true;
      ((NetworkTestServiceInjector) a()).inject((NetworkTestService) this);
    }
    super.onCreate();
  }
}
