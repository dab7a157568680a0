package com.rallerex.vyprvpn.app;

import android.app.Application;

import io.sentry.android.core.performance.AppStartMetrics;

import app.component.VpnApplicationInjector;

import jc.d_2;

import mc.b_2;

public abstract class Hilt_VpnApplication extends Application implements b_2 {
  public final d_2 componentManager = new d_2(new Object() {});

  @Override
  public final Object a() {
    return componentManager.a();
  }

  public boolean injected = false;

  @Override
  public void onCreate() {
    AppStartMetrics.c(this);
    // The flag makes injection run only once, and before super.onCreate(), so fields are set
    // before base startup.
    if (!injected) {
      injected = true;
      ((VpnApplicationInjector) a()).inject((VpnApplication) this);
    }
    super.onCreate();
    AppStartMetrics.d(this);
  }
}
