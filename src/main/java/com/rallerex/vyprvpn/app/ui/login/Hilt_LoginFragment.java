package com.rallerex.vyprvpn.app.ui.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.rallerex.vyprvpn.app.ui.BaseFragment;

import ic.a_2;

import jc.e_2;
import jc.h_2;

import logindi.LoginComponent;

import mc.b_2;

/**
 * Lazily creates its component manager and injects the fragment once, on the first attach.
 */
public abstract class Hilt_LoginFragment<VB> extends BaseFragment<VB> implements b_2 {
  public h_2 componentContext;

  public volatile e_2 componentManager;

  public boolean isHiltContext = false;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_LoginFragment() {}

  public Hilt_LoginFragment(int layoutId) {
    super(layoutId);
  }

  @Override
  public final Object a() {
    // The field is re-checked under the lock, so even with concurrent calls a single instance is
    // created.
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
    // Null comes back only while the base has no context and the flag is false. Otherwise the
    // wrapper is made on demand.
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
    // Passes when no wrapper exists yet, or when the existing one maps back to this activity.
    a3.h_2.g(contextWrapper == null || e_2.c(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
    // Guards against inject running twice when both onAttach overloads are called.
    if (!injected) {
      injected = true;
      ((LoginComponent) a()).inject((LoginFragment) this);
    }
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    if (!injected) {
      injected = true;
      ((LoginComponent) a()).inject((LoginFragment) this);
    }
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(new h_2(inflater, this));
  }

  /**
   * Created once. Later calls do not replace it with a newer context.
   */
  public final void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = new h_2(super.getContext(), this);
      isHiltContext = gc.a_2.a(super.getContext());
    }
  }
}
