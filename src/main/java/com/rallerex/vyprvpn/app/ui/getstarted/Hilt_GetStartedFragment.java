package com.rallerex.vyprvpn.app.ui.getstarted;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.rallerex.vyprvpn.app.ui.BaseFragment;

import components.ComponentContextWrapper;
import components.LazyComponentManager;

import managers.GeneratedComponentManager;

import di.FragmentInjector;

/**
 * Base class that gives the fragment its dependency component, a wrapped context and one-time
 * injection.
 */
public abstract class Hilt_GetStartedFragment<VB> extends BaseFragment<VB> implements GeneratedComponentManager {
    public Hilt_GetStartedFragment() {
    }

    public Hilt_GetStartedFragment(int layoutId) {
        super(layoutId);
    }

    public volatile LazyComponentManager lazyComponentManager;
    public ComponentContextWrapper componentManager;
    public boolean contextInjected = false;
    public final Object lock = new Object();
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the field is volatile, so the manager is created once and other
        // threads see it fully built.
        if (this.lazyComponentManager == null) {
            synchronized (this.lock) {
                if (this.lazyComponentManager == null) {
                    this.lazyComponentManager = new LazyComponentManager(this);
                }
            }
        }
        return this.lazyComponentManager.component();
    }

    /**
     * The wrapper is created once, around the first context seen. contextInjected decides whether
     * getContext may return it before attach.
     */
    public final void ensureComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = new ComponentContextWrapper(
                    super.getContext(), this);
            this.contextInjected = contexts.GetContextFix.isDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Before attach, this returns null unless contextInjected was set.
        if (super.getContext() == null && !this.contextInjected) {
            return null;
        }
        ensureComponentManager();
        return this.componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return viewmodels.ViewModelFactories.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentManager();
        // The injected flag makes injection happen once, even if both onAttach overloads run.
        if (!this.injected) {
            this.injected = true;
            ((FragmentInjector) generatedComponent()).injectFragment((GetStartedFragment) this);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The wrapper keeps the first activity, so attaching again to a different activity is
        // rejected.
        preconditions.StateChecks.checkState(componentManager == null
                        || components.LazyComponentManager.unwrapActivity(componentManager) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        ensureComponentManager();
        if (!injected) {
            injected = true;
            ((FragmentInjector) generatedComponent())
                    .injectFragment((GetStartedFragment) this);
        }
    }

    /*
     * Wraps LayoutInflater's ContextWrapper with Hilt-derived ContextWrapper
     * and returns the one based on a LayoutInflater.
     */
    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Clones the inflater so views inflated for this fragment get the component-aware context.
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        return layoutInflater.cloneInContext(
                new components.ComponentContextWrapper(layoutInflater, this));
    }
}
