/*
 * Sets up Hilt injection for the plans fragment, which is generic over a binding type VB. A
 * FragmentComponentManager is created lazily under a lock, and the fragment's context and inflater
 * are wrapped through it. The default ViewModel factory goes through Hilt's factory. On the first
 * attach, by either overload, inject() builds the wrapper, then PlansFragment_GeneratedInjector
 * injects the fragment, once only, guarded by the injected flag.
 */
package com.rallerex.vyprvpn.app.ui.plans;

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

import planhelpers.PlansFragment_GeneratedInjector;

public abstract class Hilt_PlansFragment<VB> extends BaseFragment<VB> implements GeneratedComponentManager<Object> {
    /**
     * Volatile so the check outside the lock in generatedComponent() sees a completely built
     * manager.
     */
    public volatile FragmentComponentManager componentManager;

    /**
     * Set by the first inject() call and reused afterwards.
     */
    public ContextWrapper context;

    public final Object componentLock = new Object();

    /**
     * When true, getContext() still returns the wrapper after the base context is cleared.
     */
    public boolean disableGetContext = false;

    /**
     * Marks that injectPlansFragment has run so later attaches skip it.
     */
    public boolean injected = false;

    public Hilt_PlansFragment() {
    }

    public Hilt_PlansFragment(int i) {
        // Passes the int straight to BaseFragment's constructor.
        super(i);
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking so the component manager is created only once.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    public final void inject() {
        // Only the first call creates the wrapper and reads the flag from the base context.
        if (context == null) {
            this.context = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Inflated views get the Hilt-wrapped context through this cloned inflater.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Context getContext() {
        // Returns null like a detached fragment unless the flag says to keep handing out the
        // wrapper.
        if (super.getContext() == null && !disableGetContext) {
            return null;
        } else {
            inject();
            return context;
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so this fragment's ViewModels can come from Hilt.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        inject();
        if (!injected) {
            // Set before injecting, so injection happens at most once per instance.
            injected = true;
            ((PlansFragment_GeneratedInjector) generatedComponent()).injectPlansFragment(
                    (PlansFragment) this);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper currentContext = context;
        // Throws if the fragment reattaches to a different activity than the one its cached
        // wrapper belongs to.
        Preconditions.checkState(currentContext == null || FragmentComponentManager.findActivity(currentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        inject();
        if (!injected) {
            injected = true;
            ((PlansFragment_GeneratedInjector) generatedComponent()).injectPlansFragment(
                    (PlansFragment) this);
        }
    }
}
