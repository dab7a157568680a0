/*
 * Attaches a Hilt fragment component to the concrete VpnBehaviorFragment and injects it once,
 * through VpnBehaviorFragment_GeneratedInjector. The first attach creates the component manager on
 * demand and wraps the host context once. Later attaches skip injection, because the injected flag
 * is already set. getContext and the layout inflater hand out the wrapped context, and view models
 * are built through a Hilt-aware factory, so all of them resolve the same component.
 */
package com.rallerex.vyprvpn.app.ui.vpnbehavior;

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

import vpnbehaviorinjector.VpnBehaviorFragment_GeneratedInjector;

public abstract class Hilt_VpnBehaviorFragment<VB> extends BaseFragment<VB>
    implements GeneratedComponentManager<Object> {
  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_VpnBehaviorFragment() {
    super();
  }

  public Hilt_VpnBehaviorFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  @Override
  public final Object generatedComponent() {
    // The lock is taken only while the manager is still null. Re-checking inside it ensures that
    // exactly one FragmentComponentManager is ever stored.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  public ContextWrapper contextWrapper;

  public boolean disableGetContextFix;

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // A re-attach is accepted only when the existing wrapper's activity is the same one being
    // attached, or when no wrapper exists yet.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! "
        + "Hilt Fragments should not be retained.");
    ensureContextWrapper();
    if (!injected) {
      injected = true;
      ((VpnBehaviorFragment_GeneratedInjector) generatedComponent()).inject((VpnBehaviorFragment) this);
    }
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    // The Context overload repeats the injection guard, so whichever onAttach overload runs first
    // performs the single injection.
    if (!injected) {
      injected = true;
      ((VpnBehaviorFragment_GeneratedInjector) generatedComponent()).inject((VpnBehaviorFragment) this);
    }
  }

  public final void ensureContextWrapper() {
    if (contextWrapper == null) {
      // Built only once, so a re-attach keeps the first wrapper rather than wrapping the new
      // context.
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Context getContext() {
    // When super.getContext() is null and the fix is enabled, this mirrors a detached fragment.
    // When the fix is disabled, it falls through and returns the stored wrapper.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated here see the wrapped context, so injection lookups from views find this
    // fragment's component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the default factory so that view models are created through Hilt, with the default
    // factory passed in alongside it.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
