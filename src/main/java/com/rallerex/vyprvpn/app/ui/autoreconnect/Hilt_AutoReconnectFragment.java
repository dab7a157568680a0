package com.rallerex.vyprvpn.app.ui.autoreconnect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import checks.Preconditions;

import com.rallerex.vyprvpn.app.ui.FeatureFragment;

import reconnect.AutoReconnectInjector;

import factories.HiltViewModelFactories;

import managers.ComponentContextWrapper;
import managers.ComponentManager;

import components.GeneratedComponent;

import contexts.HiltContextUtils;

/**
 * Hilt base for AutoReconnectFragment. It supplies the component-wrapped context, inflater and
 * view-model factory, and attaches the component once per instance.
 */
public abstract class Hilt_AutoReconnectFragment extends FeatureFragment implements GeneratedComponent {
    public ComponentContextWrapper componentContext;
    public boolean contextInjected = false;
    public boolean injected = false;
    public volatile ComponentManager componentManager;
    public final Object componentLock = new Object();

    @Override
    public final Object generatedComponent() {
        // Double-checked locking. The volatile field makes the unlocked read see a fully built
        // manager, and the lock allows only one ComponentManager to be created.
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
        // Before attach the base context is null, so null is returned. After detach, the wrapper
        // is still returned only if it was built over a Hilt context.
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
        if (!injected) {
            injected = true;
            // Nothing is injected here; only the casts and the null check remain.
            AutoReconnectInjector injector = (AutoReconnectInjector) generatedComponent();
            AutoReconnectFragment fragment = (AutoReconnectFragment) this;
            injector.getClass();
        }
    }

    public final void inject() {
        // The wrapper is built once and reused by later attaches, which is why onAttach(Activity)
        // checks that the activity matches.
        if (componentContext == null) {
            componentContext = new ComponentContextWrapper(
                    super.getContext(), this);
            contextInjected = HiltContextUtils.isHiltContext(super.getContext());
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(bundle);
        return layoutInflater.cloneInContext(
            new ComponentContextWrapper(layoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A fragment reattached to another activity would keep a wrapper tied to the old one, so
        // that case fails here.
        Preconditions.checkState(componentContext == null ||
                        ComponentManager.unwrap(componentContext) == activity,
                "onAttach called multiple times with different Context! " +
                        "Hilt Fragments should not be retained.");
        inject();
        if (!injected) {
            injected = true;
            AutoReconnectInjector injector = (AutoReconnectInjector) generatedComponent();
            AutoReconnectFragment fragment = (AutoReconnectFragment) this;
            injector.getClass();
        }
    }
}
