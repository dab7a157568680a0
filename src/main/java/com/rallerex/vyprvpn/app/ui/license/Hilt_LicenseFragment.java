package com.rallerex.vyprvpn.app.ui.license;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.rallerex.vyprvpn.app.ui.BaseFragment;

import ic.a_2;

import jc.e_2;
import jc.h_2;

import app.license.LicenseComponent;

import mc.b_2;

/**
 * Lazily creates its component manager and injects the fragment a single time, when it is first
 * attached.
 */
public abstract class Hilt_LicenseFragment<VB> extends BaseFragment<VB> implements b_2 {
  public h_2 componentContext;

  public volatile e_2 componentManager;

  public boolean isHiltContext = false;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_LicenseFragment() {}

  public Hilt_LicenseFragment(int layoutId) {
    super(layoutId);
  }

  @Override
  public final Object a() {
    // Volatile plus a re-check under the lock ensures that threads racing here end up sharing one
    // instance.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new e_2(this);
        }
      }
    }
    return componentManager.a();
  }

  @Override
  public final Context getContext() {
    // Yields null only when the base has no context and the flag is false. In every other case the
    // wrapper is built if needed.
    if (super.getContext() == null && !isHiltContext) {
      return null;
    }
    ensureComponentContext();
    return componentContext;
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return a_2.a(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    h_2 contextWrapper = componentContext;
    // Accepts a first attach, or a repeat attach whose existing wrapper maps back to this
    // activity.
    a3.h_2.g(contextWrapper == null || e_2.c(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
    // The flag guards against the two onAttach overloads each calling inject.
    if (!injected) {
      injected = true;
      ((LicenseComponent) a()).inject((LicenseFragment) this);
    }
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    if (!injected) {
      injected = true;
      ((LicenseComponent) a()).inject((LicenseFragment) this);
    }
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(new h_2(inflater, this));
  }

  /**
   * Runs its body only while no wrapper exists, so the first context seen is kept.
   */
  public final void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = new h_2(super.getContext(), this);
      isHiltContext = gc.a_2.a(super.getContext());
    }
  }
}
