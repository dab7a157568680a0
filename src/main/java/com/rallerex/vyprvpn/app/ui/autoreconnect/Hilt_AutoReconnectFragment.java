/*
 * Wires the auto-reconnect feature fragment into Hilt. It builds the Hilt component lazily, wraps
 * the host context and the layout inflater around that component, and sends view-model creation
 * through Hilt's fragment factory. On attach, inject() runs first so that componentContext exists
 * before anything reads it. The one-time block then casts the component to AutoReconnectInjector
 * and the instance to AutoReconnectFragment. getContext and inject() read super.getContext(), so
 * they give a usable wrapper only once a host is present.
 */
package com.rallerex.vyprvpn.app.ui.autoreconnect;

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

import com.rallerex.vyprvpn.app.ui.FeatureFragment;

import reconnect.AutoReconnectInjector;

public abstract class Hilt_AutoReconnectFragment extends FeatureFragment implements GeneratedComponentManager<Object> {
    public ContextWrapper componentContext;
    /**
     * Set once inside inject(). While true, getContext keeps returning the stored wrapper even
     * when the base context has become null.
     */
    public boolean contextInjected = false;
    public boolean injected = false;
    /**
     * Volatile so the unlocked null test in generatedComponent never sees a partly built manager
     * created on another thread.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the lock is taken only while the manager is still null, so every
        // later call skips synchronization and reuses the same manager.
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
        // With no base context and no contextInjected flag, this returns null instead of letting
        // inject() wrap a null base.
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        inject();
        return componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the fragment's normal factory so view models requested here go through Hilt's
        // fragment factory and can get injected dependencies.
        return DefaultViewModelFactories.getFragmentFactory(
            this,
            super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        inject();
        // The injected flag limits this block to one run per instance, even if both onAttach
        // overloads run during the same attach.
        if (!injected) {
            injected = true;
            // Nothing is injected here; only the casts and the null check remain.
            AutoReconnectInjector injector = (AutoReconnectInjector) generatedComponent();
            AutoReconnectFragment fragment = (AutoReconnectFragment) this;
            injector.getClass();
        }
    }

    public final void inject() {
        if (componentContext == null) {
            // Created only once. Later calls keep the first wrapper, which is why
            // onAttach(Activity) checks that the activity has not changed.
            componentContext = FragmentComponentManager.createContextWrapper(
                    super.getContext(), this);
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(bundle);
        return layoutInflater.cloneInContext(
            FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws with this message when an instance already wrapped for one activity is attached
        // to a different one. A first attach passes because componentContext is still null.
        Preconditions.checkState(componentContext == null ||
                        FragmentComponentManager.findActivity(componentContext) == activity,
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
