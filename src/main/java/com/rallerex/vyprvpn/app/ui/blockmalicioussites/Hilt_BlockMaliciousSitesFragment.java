package com.rallerex.vyprvpn.app.ui.blockmalicioussites;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.gallenia.BlockMaliciousSitesCallback;

import checks.Preconditions;

import com.rallerex.vyprvpn.app.ui.FeatureFragment;

import factories.HiltViewModelFactories;

import managers.ComponentContextWrapper;
import managers.ComponentManager;

import components.GeneratedComponent;

import contexts.HiltContextUtils;

/**
 * Hilt base for BlockMaliciousSitesFragment. getContext, the layout inflater and the default
 * view-model factory all go through the component.
 */
public abstract class Hilt_BlockMaliciousSitesFragment extends FeatureFragment implements GeneratedComponent {
    public ComponentContextWrapper componentContext;
    public boolean contextInjected = false;
    public boolean injected = false;
    public volatile ComponentManager componentManager;
    public final Object componentLock = new Object();

    @Override
    public final Object generatedComponent() {
        // The volatile field is read outside the lock and checked again inside it, so there is at
        // most one ComponentManager per fragment.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        inject();
        return componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return HiltViewModelFactories.wrap(
            this,
            super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        inject();
        // Both onAttach overloads can run for one attach. The injected flag limits attachFragment
        // to a single call per instance.
        if (!injected) {
            injected = true;
            ((BlockMaliciousSitesCallback) generatedComponent()).attachFragment((BlockMaliciousSitesFragment) this);
        }
    }

    public final void inject() {
        if (componentContext == null) {
            componentContext = new ComponentContextWrapper(
                    super.getContext(), this);
            contextInjected = HiltContextUtils.isHiltContext(super.getContext());
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        // Cloning the inflater with the component wrapper gives inflated views the same context as
        // getContext().
        LayoutInflater layoutInflater = super.onGetLayoutInflater(bundle);
        return layoutInflater.cloneInContext(
            new ComponentContextWrapper(layoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // componentContext is null only on the first attach. After that, the wrapped base must be
        // this same activity.
        Preconditions.checkState(componentContext == null ||
                        ComponentManager.unwrap(componentContext) == activity,
                "onAttach called multiple times with different Context! " +
                        "Hilt Fragments should not be retained.");
        inject();
        if (!injected) {
            injected = true;
            ((BlockMaliciousSitesCallback) generatedComponent()).attachFragment((BlockMaliciousSitesFragment) this);
        }
    }
}
