/*
 * Sets up Hilt injection for the location-permission fragment. It lazily builds one
 * FragmentComponentManager per instance, and wraps the fragment's context and layout inflater
 * through that manager. It also routes the default ViewModel factory through Hilt's fragment
 * factory. On the first attach, through either onAttach overload, inject() creates the wrapped
 * context, and the component object, cast to LocationPermissionAction, receives this fragment
 * once. getContext() and onGetLayoutInflater depend on that wrapper being in place.
 */
package com.rallerex.vyprvpn.app.ui.permissions;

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

import com.rallerex.vyprvpn.app.ui.BaseLocationPermissionFragment;

import app.ui.callbacks.LocationPermissionAction;

public abstract class Hilt_LocationPermissionFragmentAlongS extends BaseLocationPermissionFragment implements GeneratedComponentManager<Object> {
    /**
     * Volatile so a thread reading outside the lock in generatedComponent() sees a fully built
     * manager, not a partly constructed one.
     */
    public volatile FragmentComponentManager componentManager;
    /**
     * Null until inject() first runs; once set it is kept, so every later attach reuses the first
     * wrapper.
     */
    public ContextWrapper context;
    public final Object componentLock = new Object();
    /**
     * Read in inject(); when true, getContext() keeps returning the wrapper even after the
     * fragment's own context is gone.
     */
    public boolean disableGetContext = false;
    /**
     * Guards the one-time handleLocationPermission call so that a second onAttach does not repeat
     * it.
     */
    public boolean injected = false;

    public Hilt_LocationPermissionFragmentAlongS() {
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
        // Only the first call builds the wrapper, and the flag is read from the same base context
        // at that moment.
        if (context == null) {
            this.context = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater onto a Hilt wrapper so views inflated for this fragment see the
        // wrapped context instead of the plain host context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Context getContext() {
        // With no base context and the flag off, returns null as a detached fragment would;
        // otherwise returns the wrapper, creating it first if needed.
        if (super.getContext() == null && !disableGetContext) {
            return null;
        } else {
            inject();
            return context;
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so ViewModels requested by this fragment can be supplied by
        // Hilt.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        inject();
        if (!injected) {
            // Set before the call so the injection step runs at most once per instance, even if it
            // throws.
            injected = true;
            ((LocationPermissionAction) generatedComponent()).handleLocationPermission(
                    (LocationPermissionFragmentAlongS) this);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper currentContext = context;
        // Fails when the fragment is reattached to a different activity than the one its cached
        // wrapper came from, because the wrapper is never rebuilt.
        Preconditions.checkState(currentContext == null || FragmentComponentManager.findActivity(currentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        inject();
        if (!injected) {
            injected = true;
            ((LocationPermissionAction) generatedComponent()).handleLocationPermission(
                    (LocationPermissionFragmentAlongS) this);
        }
    }
}
