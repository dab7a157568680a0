package com.rallerex.vyprvpn.app.ui.launch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.rallerex.vyprvpn.app.ui.BaseFragment;

import ic.a_2;

import jc.e_2;
import jc.h_2;

import nav.args.LaunchFragmentInjector;

import mc.b_2;

/**
 * Lazily creates its component manager and injects the fragment once, on the first attach.
 */
public abstract class Hilt_LaunchFragment<VB> extends BaseFragment<VB> implements b_2 {
  public h_2 componentContext;

  public volatile e_2 componentManager;

  public boolean isHiltContext = false;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_LaunchFragment() {}

  public Hilt_LaunchFragment(int layoutId) {
    super(layoutId);
  }

  @Override
  public final Object a() {
    // The double check on the volatile field, with the lock held for the second check, means
    // racing callers share one instance.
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
    // Null is returned only while the base has no context and the flag is unset. Otherwise the
    // wrapper is created lazily.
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
    // This passes when no wrapper exists yet or the wrapper maps back to the activity now
    // attaching.
    a3.h_2.g(contextWrapper == null || e_2.c(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
    // Both onAttach overloads can fire, so the flag stops a second inject call.
    if (!injected) {
      injected = true;
      ((LaunchFragmentInjector) a()).inject((LaunchFragment) this);
    }
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    if (!injected) {
      injected = true;
      ((LaunchFragmentInjector) a()).inject((LaunchFragment) this);
    }
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(new h_2(inflater, this));
  }

  /**
   * Created once. Afterwards the wrapper keeps whatever context the base had at that moment.
   */
  public final void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = new h_2(super.getContext(), this);
      isHiltContext = gc.a_2.a(super.getContext());
    }
  }
}
