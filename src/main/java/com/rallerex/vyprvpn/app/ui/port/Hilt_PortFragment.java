/*
 * Wires the port screen fragment into Hilt dependency injection. On attach, ensureContextWrapper
 * wraps the host context, and generatedComponent lazily creates the fragment component manager,
 * which injects the fragment as a PortFragment through PortComponent once per instance. getContext
 * and onGetLayoutInflater hand out the wrapped context, so views inflated by the fragment see the
 * Hilt context. The default view model factory is routed through Hilt.
 */
package com.rallerex.vyprvpn.app.ui.port;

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

import port.PortComponent;

public abstract class Hilt_PortFragment<VB> extends BaseFragment<VB>
    implements GeneratedComponentManager<Object> {
  public ContextWrapper contextWrapper;

  /**
   * Created lazily under componentManagerLock; it is volatile so the double-checked read in
   * generatedComponent sees a fully built manager.
   */
  public volatile FragmentComponentManager componentManager;

  /**
   * Set only when the wrapper is first built; while it stays false, getContext returns null
   * whenever the fragment has no host context.
   */
  public boolean disableGetContextFix = false;

  public final Object componentManagerLock = new Object();

  /**
   * Keeps injection to one call: a single attach can run both onAttach overloads, because the base
   * fragment's Context version forwards to the Activity version when there is a host activity.
   */
  public boolean injected = false;

  public Hilt_PortFragment() {
  }

  public Hilt_PortFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  @Override
  public final Object generatedComponent() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  public final void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Context getContext() {
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // Fails if a retained fragment is reattached to another activity, because the wrapper built on
    // the first attach still refers to the old one.
    Preconditions.checkState(contextWrapper == null
        || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments "
        + "should not be retained.");
    ensureContextWrapper();
    // Inject only on the first attach.
    if (!injected) {
      injected = true;
      ((PortComponent) generatedComponent()).inject((PortFragment) this);
    }
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    if (!injected) {
      injected = true;
      ((PortComponent) generatedComponent()).inject((PortFragment) this);
    }
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
