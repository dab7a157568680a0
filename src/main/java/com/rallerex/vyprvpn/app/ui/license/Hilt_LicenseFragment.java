/*
 * Connects the license fragment to Hilt. It builds one FragmentComponentManager on demand, hands
 * out a wrapped context and layout inflater so that views and lookups inside the fragment reach
 * Hilt, and calls LicenseComponent.inject exactly once on first attach. Calls to getContext need
 * ensureComponentContext to have created the wrapper, which both onAttach overloads do.
 */
package com.rallerex.vyprvpn.app.ui.license;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import android.content.ContextWrapper;

import com.rallerex.vyprvpn.app.ui.BaseFragment;

import app.license.LicenseComponent;

public abstract class Hilt_LicenseFragment<VB> extends BaseFragment<VB> implements GeneratedComponentManager<Object> {
  public ContextWrapper componentContext;

  public volatile FragmentComponentManager componentManager;

  public boolean isHiltContext = false;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_LicenseFragment() {}

  /**
   * Forwards layoutId to BaseFragment unchanged.
   */
  public Hilt_LicenseFragment(int layoutId) {
    super(layoutId);
  }

  @Override
  public final Object generatedComponent() {
    // Lazily created with double-checked locking. The volatile field makes the unlocked check see
    // a complete object, and the synchronized block prevents a second manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public final Context getContext() {
    // Null before attach. Once the wrapper exists and isHiltContext is true, the wrapper is
    // returned even after detach.
    if (super.getContext() == null && !isHiltContext) {
      return null;
    }
    ensureComponentContext();
    return componentContext;
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = componentContext;
    // Fails if this fragment is attached to a different activity than the one its existing wrapper
    // was built from.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
    // Both onAttach overloads can fire for one attach, so injection is guarded by this flag.
    if (!injected) {
      injected = true;
      ((LicenseComponent) generatedComponent()).inject((LicenseFragment) this);
    }
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    if (!injected) {
      injected = true;
      ((LicenseComponent) generatedComponent()).inject((LicenseFragment) this);
    }
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The cloned inflater inflates views with the Hilt wrapper as their context.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public final void ensureComponentContext() {
    if (componentContext == null) {
      // Created once and never reset; isHiltContext is fixed at the same moment.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      isHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }
}
