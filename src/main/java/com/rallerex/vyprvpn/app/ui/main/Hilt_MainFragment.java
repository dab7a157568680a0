/*
 * Hilt base for the main fragment. It supplies a wrapped context, a Hilt-aware ViewModel factory
 * and a layout inflater bound to that context. Either onAttach overload builds the context wrapper
 * first, then casts the lazily built component to MainFragmentCallback and calls its onAttach with
 * this fragment. The injected flag limits injection to the first attach.
 */
package com.rallerex.vyprvpn.app.ui.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import android.content.ContextWrapper;

import app.mainscreen.MainFragmentCallback;

public abstract class Hilt_MainFragment extends Fragment implements GeneratedComponentManager<Object> {
    /**
     * This is set from the fix flag when the wrapper is built, and it lets getContext keep
     * returning the wrapper after super.getContext becomes null.
     */
    public boolean contextReady = false;

    public ContextWrapper componentManager;

    public final Object componentLock = new Object();

    public volatile FragmentComponentManager componentHolder;
    public boolean injected = false;

    public Hilt_MainFragment() {
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking on a volatile field, so concurrent callers create only one FragmentComponentManager.
        if (this.componentHolder == null) {
            synchronized (this.componentLock) {
                if (this.componentHolder == null) {
                    this.componentHolder = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentHolder.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Before attach, or after detach with the flag off, this returns null instead of building
        // a wrapper around a null context.
        if (super.getContext() == null && !this.contextReady) {
            return null;
        }
        initComponentManager();
        return this.componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Delegates to Hilt's fragment factory, handing it the framework's default factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void initComponentManager() {
        // The wrapper is built only once. Later attaches reuse it, and the Activity overload
        // checks that it belongs to the same activity.
        if (this.componentManager == null) {
            this.componentManager = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentManager();
        // Both onAttach overloads can run for one attach, so this flag stops a second injection.
        if (!this.injected) {
            this.injected = true;
            ((MainFragmentCallback) generatedComponent()).onAttach((MainFragment) this);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // The inflater is cloned with a wrapping context, so views inflated for this fragment get
        // the ContextWrapper context instead of the plain one.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public Hilt_MainFragment(int layoutId) {
        super(layoutId);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // This fails when a wrapper from an earlier attach belongs to a different activity,
        // because the injected objects are tied to that first one.
        Preconditions.checkState(this.componentManager == null || FragmentComponentManager.findActivity(this.componentManager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.initComponentManager();
        if (!this.injected) {
            this.injected = true;
            ((MainFragmentCallback) this.generatedComponent()).onAttach((MainFragment) this);
        }
    }
}
