/*
 * Sets up Hilt injection for the pre-S location-permission fragment. A FragmentComponentManager is
 * created lazily under a lock, and the fragment's context and inflater are wrapped through it. The
 * default ViewModel factory goes through Hilt's fragment factory. On the first attach, by either
 * overload, inject() builds the wrapper, then the component, cast to
 * PriorSLocationPermissionAction, is passed this fragment through handlePriorSPermission. The
 * injected flag stops that call from running twice.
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

import app.ui.callbacks.PriorSLocationPermissionAction;

public abstract class Hilt_LocationPermissionFragmentPriorS extends BaseLocationPermissionFragment implements GeneratedComponentManager<Object> {
    /**
     * Volatile so the unlocked first check in generatedComponent() never sees a half-built
     * manager.
     */
    public volatile FragmentComponentManager componentManager;

    /**
     * Created once by inject() and then reused for the life of the instance.
     */
    public ContextWrapper context;

    public final Object componentLock = new Object();

    /**
     * When true, getContext() returns the wrapper even once the base context has become null.
     */
    public boolean disableGetContext = false;

    /**
     * Becomes true just before handlePriorSPermission runs, so later attaches skip it.
     */
    public boolean injected = false;

    public Hilt_LocationPermissionFragmentPriorS() {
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
        // Guarded by the null check, so the wrapper and flag come from the first base context
        // only.
        if (context == null) {
            this.context = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this inflater get the Hilt-wrapped context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Context getContext() {
        // Mirrors a detached fragment by returning null when there is no base context, unless the
        // flag says to keep the wrapper.
        if (super.getContext() == null && !disableGetContext) {
            return null;
        } else {
            inject();
            return context;
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Lets Hilt supply ViewModels created with this fragment's default factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        inject();
        if (!injected) {
            injected = true;
            ((PriorSLocationPermissionAction) generatedComponent()).handlePriorSPermission(
                    (LocationPermissionFragmentPriorS) this);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper currentContext = context;
        // Rejects attaching to a second activity, since the cached wrapper would still point at
        // the first one.
        Preconditions.checkState(currentContext == null || FragmentComponentManager.findActivity(currentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        inject();
        if (!injected) {
            injected = true;
            ((PriorSLocationPermissionAction) generatedComponent()).handlePriorSPermission(
                    (LocationPermissionFragmentPriorS) this);
        }
    }
}
