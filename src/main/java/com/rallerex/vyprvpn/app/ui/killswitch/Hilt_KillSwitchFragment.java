package com.rallerex.vyprvpn.app.ui.killswitch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.rallerex.vyprvpn.app.ui.FeatureFragment;

import ic.a_2;

import jc.e_2;
import jc.h_2;

import app.killswitch.KillSwitchFragmentListener;

import mc.b_2;

/**
 * Lazily creates its component manager and runs configure once, on the first attach.
 */
public abstract class Hilt_KillSwitchFragment extends FeatureFragment implements b_2 {
  public h_2 componentContext;

  public volatile e_2 componentManager;

  public boolean isHiltContext = false;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  @Override
  public final Object a() {
    // The volatile field is checked twice, with the lock between the checks, so concurrent callers
    // create only one instance.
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
    // Returns null only while the base has no context and the flag is still false. Otherwise the
    // wrapper is built on demand.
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
    // The check passes on the first attach, or when the existing wrapper maps back to this same
    // activity.
    a3.h_2.g(contextWrapper == null || e_2.c(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
    // Both onAttach overloads may run, and the flag keeps configure to a single call.
    if (!injected) {
      injected = true;
      ((KillSwitchFragmentListener) a()).configure((KillSwitchFragment) this);
    }
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    if (!injected) {
      injected = true;
      ((KillSwitchFragmentListener) a()).configure((KillSwitchFragment) this);
    }
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(new h_2(inflater, this));
  }

  /**
   * Built only once. Later calls keep the first context even if it has changed.
   */
  public final void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = new h_2(super.getContext(), this);
      isHiltContext = gc.a_2.a(super.getContext());
    }
  }
}
