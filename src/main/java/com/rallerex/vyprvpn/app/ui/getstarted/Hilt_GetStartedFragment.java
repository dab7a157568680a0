/*
 * Gives the get-started fragment its Hilt dependency injection. On attach it wraps the host
 * context in a Hilt context wrapper, builds the fragment component lazily and injects the fragment
 * once. getContext and the layout inflater then hand out that wrapper in place of the plain
 * context. The view-model factory is also routed through Hilt's default fragment factories.
 */
package com.rallerex.vyprvpn.app.ui.getstarted;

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

import di.FragmentInjector;

public abstract class Hilt_GetStartedFragment<VB> extends BaseFragment<VB> implements GeneratedComponentManager<Object> {
    public Hilt_GetStartedFragment() {
    }

    public Hilt_GetStartedFragment(int layoutId) {
        super(layoutId);
    }

    /**
     * Created on first use in generatedComponent. It is volatile so that the double-checked
     * locking there publishes a fully built manager.
     */
    public volatile FragmentComponentManager lazyComponentManager;
    public ContextWrapper componentManager;
    /**
     * Set from the get-context fix flag when the wrapper is built. While it is false, getContext
     * returns null once the fragment has no host context, even though a wrapper exists.
     */
    public boolean contextInjected = false;
    public final Object lock = new Object();
    /**
     * Keeps injection to a single run even if both onAttach overloads are called.
     */
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        // Checked once without the lock and again inside it, so only one manager is created and
        // later calls skip the lock.
        if (this.lazyComponentManager == null) {
            synchronized (this.lock) {
                if (this.lazyComponentManager == null) {
                    this.lazyComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.lazyComponentManager.generatedComponent();
    }

    public final void ensureComponentManager() {
        // Built from the first host context seen; later calls keep the same wrapper.
        if (this.componentManager == null) {
            this.componentManager = FragmentComponentManager.createContextWrapper(
                    super.getContext(), this);
            this.contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        if (super.getContext() == null && !this.contextInjected) {
            return null;
        }
        ensureComponentManager();
        return this.componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentManager();
        if (!this.injected) {
            this.injected = true;
            ((FragmentInjector) generatedComponent()).injectFragment((GetStartedFragment) this);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws an IllegalStateException if the fragment is attached again to a different
        // activity, since the stored wrapper belongs to the first one.
        Preconditions.checkState(componentManager == null
                        || FragmentComponentManager.findActivity(componentManager) == activity,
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
        // The clone leaves the parent inflater unchanged, and views inflated through it get the
        // Hilt wrapper as their context.
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        return layoutInflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }
}
