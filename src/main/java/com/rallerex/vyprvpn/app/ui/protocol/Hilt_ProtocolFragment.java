/*
 * Connects the protocol screen fragment to Hilt the same way Hilt_PortFragment does for the port
 * screen. It lazily creates a fragment component manager, wraps the host context and the layout
 * inflater, and routes the default view model factory through Hilt. On the first attach it obtains
 * the component as a ProtocolFragment_GeneratedInjector but makes no member injection call, so
 * nothing is injected into the fragment here.
 */
package com.rallerex.vyprvpn.app.ui.protocol;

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

import com.rallerex.vyprvpn.app.ui.FeatureFragment;

import protocol.ProtocolFragment_GeneratedInjector;

public abstract class Hilt_ProtocolFragment extends FeatureFragment implements GeneratedComponentManager<Object> {
  public ContextWrapper contextWrapper;

  /**
   * Built once under componentManagerLock by double-checked locking; volatile makes the
   * unsynchronized first read see a complete object.
   */
  public volatile FragmentComponentManager componentManager;

  /**
   * Stays false until ensureContextWrapper runs; while it is false, getContext reports null for a
   * detached fragment instead of returning the wrapper.
   */
  public boolean disableGetContextFix = false;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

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
    // A detached fragment normally yields null; if the flag was set true on an earlier attach, the
    // old wrapper is returned instead.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Wrapping the inflater's context lets views inflated for this fragment reach the fragment's
    // Hilt component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper =
    this.contextWrapper;
    // Rejects reattaching to a different activity, because the cached wrapper was built from the
    // first host context.
    Preconditions.checkState(
    contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) ==
     activity,
    "onAttach called multiple times with different Context! Hilt Fragments should not be"
    + " retained.");
    ensureContextWrapper();
    // Inject only on the first attach.
    if (!injected) {
      injected = true;
      ProtocolFragment_GeneratedInjector injector = (ProtocolFragment_GeneratedInjector) generatedComponent();
      ProtocolFragment fragment = (ProtocolFragment) this;
      // No inject call is made. The cast still fails at once if generatedComponent() returns a component of another
      // type.
      injector.getClass();
    }
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    if (!injected) {
      injected = true;
      ProtocolFragment_GeneratedInjector injector = (ProtocolFragment_GeneratedInjector) generatedComponent();
      ProtocolFragment fragment = (ProtocolFragment) this;
      injector.getClass();
    }
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(
        this,
        super.getDefaultViewModelProviderFactory());
  }
}
