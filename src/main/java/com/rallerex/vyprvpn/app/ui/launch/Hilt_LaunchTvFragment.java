/*
 * Base of the TV launch fragment that hooks it into Hilt. It builds a fragment component manager
 * on first use, wraps the host context so that component can be reached from it, and injects the
 * subclass on the first attach. Both getContext and the layout inflater hand out contexts that
 * wrap this fragment; ensureComponentContext creates the getContext wrapper once and keeps it.
 */
package com.rallerex.vyprvpn.app.ui.launch;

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

public abstract class Hilt_LaunchTvFragment<VB> extends BaseFragment<VB> implements GeneratedComponentManager<Object> {
  public ContextWrapper componentContext;

  /**
   * Volatile so that the double-checked creation in generatedComponent hands other threads a fully
   * built manager.
   */
  public volatile FragmentComponentManager componentManager;

  public boolean isHiltContext = false;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_LaunchTvFragment() {}

  public Hilt_LaunchTvFragment(int layoutId) {
    super(layoutId);
  }

  @Override
  public final Object generatedComponent() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // Checked again under the lock, so two threads that both saw null still create just one
        // manager.
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public final Context getContext() {
    // The super context is null while detached; the cached wrapper is then returned only when
    // ensureComponentContext found FragmentGetContextFix disabled, otherwise null.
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
    // Throws IllegalStateException if a wrapper already exists for a different activity, that is,
    // when the same instance is attached to a new host.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
    // Set before injecting, so whichever onAttach overload runs first does the injection and the
    // other one skips it.
    if (!injected) {
      injected = true;
      ((LaunchTvFragment_GeneratedInjector) generatedComponent()).injectLaunchTvFragment((LaunchTvFragment) this);
    }
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    if (!injected) {
      injected = true;
      ((LaunchTvFragment_GeneratedInjector) generatedComponent()).injectLaunchTvFragment((LaunchTvFragment) this);
    }
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public final void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      isHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }
}
