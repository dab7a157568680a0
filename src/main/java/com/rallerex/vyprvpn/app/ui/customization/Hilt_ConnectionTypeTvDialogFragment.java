/*
 * Supplies the Hilt wiring for ConnectionTypeTvDialogFragment on top of
 * FullScreenTvDialogFragment. On attach it wraps the host context with FragmentComponentManager
 * and runs inject once. getContext and a cloned LayoutInflater then hand out that wrapper.
 * ensureComponentManager must have run before getContext can return the wrapper, and both onAttach
 * overloads make sure of that.
 */
package com.rallerex.vyprvpn.app.ui.customization;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.flags.FragmentGetContextFix;
import android.content.ContextWrapper;

import com.rallerex.vyprvpn.app.ui.FullScreenTvDialogFragment;

import tvcustomization.ConnectionTypeTvDialogFragmentInjector;

public abstract class Hilt_ConnectionTypeTvDialogFragment extends FullScreenTvDialogFragment {
    public ContextWrapper componentManager;
    public boolean contextAvailable;
    public boolean injected = false;

    public Hilt_ConnectionTypeTvDialogFragment() {
        super(0);
    }

    @Override
    public final void inject() {
        // Both onAttach overloads call inject during a single attach, so this flag makes the
        // second call a no-op.
        if (!this.injected) {
            this.injected = true;
            // Nothing to inject; the casts only check the component and fragment types
            ConnectionTypeTvDialogFragmentInjector component = (ConnectionTypeTvDialogFragmentInjector) this.generatedComponent();
            ConnectionTypeTvDialogFragment fragment = (ConnectionTypeTvDialogFragment) this;
        }
    }

    /**
     * The wrapper is built only once. contextAvailable records the FragmentGetContextFix setting,
     * which getContext checks later.
     */
    public final void ensureComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.contextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // After detach, the base context is null. getContext then returns null unless
        // contextAvailable was recorded as true, in which case the existing wrapper is returned.
        if (super.getContext() == null && !this.contextAvailable) {
            return null;
        }
        this.ensureComponentManager();
        return this.componentManager;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.ensureComponentManager();
        this.inject();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper context = this.componentManager;
        // Rejects an attach to a different activity: an existing wrapper must resolve to the same
        // activity that is attaching now.
        Preconditions.checkState(context == null || FragmentComponentManager.findActivity(context) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureComponentManager();
        this.inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this inflater get the component-aware wrapper as their context,
        // not the bare host context.
        return baseLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
    }
}
