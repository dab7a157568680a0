/*
 * Hilt injection base for the per-app connection fragment. On first attach it wraps the host
 * context, builds the fragment component lazily and injects ConnectionPerAppFragment through it,
 * once. getContext and the layout inflater both hand out the component-aware wrapper, and the
 * ViewModel factory is routed through Hilt's default factories. The wrapper must exist before
 * injection, so each attach path calls injectIfNeeded before using generatedComponent.
 */
package com.rallerex.vyprvpn.app.ui.cpa;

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

import com.rallerex.vyprvpn.app.ui.FeatureListFragment;

import cpa.Hilt_ConnectionPerAppFragment_GeneratedInjector;

public abstract class Hilt_ConnectionPerAppFragment extends FeatureListFragment implements GeneratedComponentManager<Object> {
    /**
     * Volatile, so the unlocked null check in generatedComponent() never sees a half-built instance.
     */
    public volatile FragmentComponentManager componentManager;
    /**
     * Wrapper around the host context, created once by injectIfNeeded and returned by getContext
     * from then on.
     */
    public ContextWrapper componentContext;
    /**
     * Set from the library flag; when true, getContext keeps returning the wrapper even after the
     * host context becomes null.
     */
    public boolean contextInjected = false;
    public final Object componentLock = new Object();
    /**
     * Guards injection so it happens once, whichever onAttach overload runs first.
     */
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        // Double-checked locking.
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
        // Returns null only when there is no host context and contextInjected is false, as before
        // the first attach.
        if (super.getContext() == null && !contextInjected) {
            return null;
        } else {
            injectIfNeeded();
            return componentContext;
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so Hilt-injected ViewModels can be created for this fragment.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void injectIfNeeded() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        injectIfNeeded();
        if (!injected) {
            injected = true;
            Hilt_ConnectionPerAppFragment_GeneratedInjector injector = ((Hilt_ConnectionPerAppFragment_GeneratedInjector) generatedComponent());
            ConnectionPerAppFragment cpaFrag = ((ConnectionPerAppFragment) this);
            injector.injectConnectionPerAppFragment(cpaFrag);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning with the wrapper lets views inflated by this fragment reach the fragment
        // component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper componentContext = this.componentContext;
        // Throws IllegalStateException if the fragment is reattached to a different activity than
        // the one its wrapper was built for.
        Preconditions.checkState(componentContext == null
                || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");

        injectIfNeeded();
        if (!injected) {
            injected = true;
            Hilt_ConnectionPerAppFragment_GeneratedInjector injector = ((Hilt_ConnectionPerAppFragment_GeneratedInjector) generatedComponent());
            ConnectionPerAppFragment cpaFrag = ((ConnectionPerAppFragment) this);
            injector.injectConnectionPerAppFragment(cpaFrag);
        }
    }
}
