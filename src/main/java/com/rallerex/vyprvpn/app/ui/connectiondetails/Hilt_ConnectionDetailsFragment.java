/*
 * Connects the connection-details fragment to its Hilt component. generatedComponent creates the
 * FragmentComponentManager lazily under a lock. inject() caches one wrapped context, which
 * getContext returns and onAttach(Activity) checks against the host activity. Either onAttach
 * overload runs inject() and then, once per instance, has ConnectionDetailsInjector inject this
 * instance as a ConnectionDetailsFragment.
 */
package com.rallerex.vyprvpn.app.ui.connectiondetails;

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

import app.navigation.ConnectionDetailsInjector;

import com.rallerex.vyprvpn.app.ui.BaseFragment;

public abstract class Hilt_ConnectionDetailsFragment<VB>
        extends BaseFragment<VB> implements GeneratedComponentManager<Object> {
    public ContextWrapper componentContext;
    /**
     * Copied from FragmentGetContextFix when the wrapper is made. It keeps getContext returning
     * the wrapper once the base context is null.
     */
    public boolean contextInjected = false;
    public boolean injected = false;
    /**
     * Volatile makes the double-checked creation in generatedComponent safe across threads.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();

    public Hilt_ConnectionDetailsFragment() {
        super();
    }

    /**
     * Hands its int argument unchanged to the BaseFragment constructor.
     */
    public Hilt_ConnectionDetailsFragment(int i) {
        super(i);
    }

    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Before attach there is no base context, so this gives null instead of creating a wrapper
        // around null.
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        inject();
        return componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The default view-model factory is wrapped by Hilt's fragment factory so view models here
        // can receive injected dependencies.
        return DefaultViewModelFactories.getFragmentFactory(
            this,
            super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        inject();
        // Ensures the injector runs once per instance, even if both onAttach overloads are called.
        if (!injected) {
            injected = true;
            ((ConnectionDetailsInjector) generatedComponent()).inject((ConnectionDetailsFragment) this);
        }
    }

    public final void inject() {
        // Only the first call builds the wrapper. The host context seen at that moment is the one
        // kept.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(
                    super.getContext(), this);
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(bundle);
        // Inflation through this clone uses the component-wrapped context.
        return layoutInflater.cloneInContext(
            FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws when the instance is attached to an activity other than the one its cached
        // wrapper belongs to.
        Preconditions.checkState(componentContext == null ||
                        FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! " +
                        "Hilt Fragments should not be retained.");
        inject();
        if (!injected) {
            injected = true;
            ((ConnectionDetailsInjector) generatedComponent()).inject((ConnectionDetailsFragment) this);
        }
    }
}
