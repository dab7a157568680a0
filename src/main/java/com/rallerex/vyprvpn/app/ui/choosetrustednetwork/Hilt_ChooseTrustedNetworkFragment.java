/*
 * Connects the trusted-network chooser fragment to its Hilt component. The component manager is
 * created on first use under double-checked locking. inject() builds the wrapped context once, and
 * getContext and onGetLayoutInflater hand out component-aware contexts. Either onAttach overload
 * runs inject() and then, only once per instance, has ChooseTrustedNetworkInjector inject this
 * instance as a ChooseTrustedNetworkFragment.
 */
package com.rallerex.vyprvpn.app.ui.choosetrustednetwork;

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

import trustednetworks.ChooseTrustedNetworkInjector;

public abstract class Hilt_ChooseTrustedNetworkFragment<VB>
        extends BaseFragment<VB> implements GeneratedComponentManager<Object> {
    public ContextWrapper componentContext;
    /**
     * When true, getContext keeps returning the cached wrapper even when super.getContext() is
     * null.
     */
    public boolean contextInjected = false;
    public boolean injected = false;
    /**
     * Volatile so the unlocked first check in generatedComponent reads a fully constructed
     * manager.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();

    public Hilt_ChooseTrustedNetworkFragment() {
        super();
    }

    /**
     * Passes its int argument unchanged to BaseFragment.
     */
    public Hilt_ChooseTrustedNetworkFragment(int i) {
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
        // Returns null while there is no base context and contextInjected is false, so no wrapper
        // is built over a null context.
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        inject();
        return componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Routes default view-model creation through Hilt's fragment factory, with the parent's
        // factory as the fallback.
        return DefaultViewModelFactories.getFragmentFactory(
            this,
            super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        inject();
        // Member injection must happen only once. The flag covers the case where both onAttach
        // overloads run for one attach.
        if (!injected) {
            injected = true;
            ((ChooseTrustedNetworkInjector) generatedComponent()).inject((ChooseTrustedNetworkFragment) this);
        }
    }

    public final void inject() {
        // The wrapper is fixed at the first host context. Later calls change nothing.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(
                    super.getContext(), this);
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(bundle);
        // The cloned inflater inflates layouts with the component-wrapped context.
        return layoutInflater.cloneInContext(
            FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejects reattachment to a different activity, since componentContext still wraps the
        // first one.
        Preconditions.checkState(componentContext == null ||
                        FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! " +
                        "Hilt Fragments should not be retained.");
        inject();
        if (!injected) {
            injected = true;
            ((ChooseTrustedNetworkInjector) generatedComponent()).inject((ChooseTrustedNetworkFragment) this);
        }
    }
}
