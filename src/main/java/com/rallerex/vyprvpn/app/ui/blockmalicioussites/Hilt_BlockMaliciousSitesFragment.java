/*
 * Connects the block-malicious-sites fragment to its Hilt component. The component manager is
 * created lazily under a lock. inject() wraps the host context once, and onGetLayoutInflater
 * clones the inflater onto a component-aware wrapper. Either onAttach overload runs inject() and
 * then, once per instance, passes the fragment to BlockMaliciousSitesCallback.attachFragment. The
 * cast to BlockMaliciousSitesFragment assumes that this abstract class is only extended by that
 * fragment.
 */
package com.rallerex.vyprvpn.app.ui.blockmalicioussites;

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

import app.gallenia.BlockMaliciousSitesCallback;

import com.rallerex.vyprvpn.app.ui.FeatureFragment;

public abstract class Hilt_BlockMaliciousSitesFragment extends FeatureFragment implements GeneratedComponentManager<Object> {
    public ContextWrapper componentContext;
    /**
     * Taken from FragmentGetContextFix when the wrapper is built. It decides whether getContext
     * still answers after the base context is gone.
     */
    public boolean contextInjected = false;
    public boolean injected = false;
    /**
     * Volatile so the double-checked read in generatedComponent is safe across threads.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();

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
        // Before any host exists, super.getContext() is null, so this returns null unless
        // contextInjected was already set by an earlier inject().
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        inject();
        return componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's fragment factory wraps the default one so view models in this fragment can
        // receive their dependencies.
        return DefaultViewModelFactories.getFragmentFactory(
            this,
            super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        inject();
        // Guards attachFragment so it is called at most once, whichever onAttach overload gets
        // here first.
        if (!injected) {
            injected = true;
            ((BlockMaliciousSitesCallback) generatedComponent()).attachFragment((BlockMaliciousSitesFragment) this);
        }
    }

    public final void inject() {
        // The null check makes the wrapper a one-time value tied to the first host context seen.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(
                    super.getContext(), this);
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(bundle);
        // Views inflated with this clone see the component-wrapped context rather than the bare
        // host context.
        return layoutInflater.cloneInContext(
            FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A second attach to another activity fails here, because the cached wrapper would still
        // point at the first activity.
        Preconditions.checkState(componentContext == null ||
                        FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! " +
                        "Hilt Fragments should not be retained.");
        inject();
        if (!injected) {
            injected = true;
            ((BlockMaliciousSitesCallback) generatedComponent()).attachFragment((BlockMaliciousSitesFragment) this);
        }
    }
}
