/*
 * Gives a DialogFragment a lazily built dependency component and a context wrapper tied to that
 * component. Code reached through getContext, layout inflation or the view-model factory then sees
 * this fragment's component. Both onAttach overloads build the wrapper first and then call inject.
 * The injected flag keeps the injection to one run even when both overloads fire. The
 * componentManager and contextWrapper fields are shared state, filled on first use and kept for
 * the fragment's lifetime.
 */
package com.rallerex.vyprvpn.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import android.content.ContextWrapper;

import listeners.TvDialogInjector;

public abstract class Hilt_FullScreenTvDialogFragment extends DialogFragment implements GeneratedComponentManager<Object> {
    /**
     * Volatile so the unlocked null check in generatedComponent sees a manager fully published by
     * another thread.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;
    public ContextWrapper contextWrapper;
    public boolean hasContextWrapperBase;

    public Hilt_FullScreenTvDialogFragment() {
    }

    // Lazily creates the component holder with double-checked locking.
    @Override
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    /**
     * Builds the wrapper only once; later calls keep the first wrapper even if the base context
     * has changed. hasContextWrapperBase stores the fix-flag result for that context, which
     * getContext reads after detach.
     */
    public final void initContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hasContextWrapperBase = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Runs its body at most once, because the flag is set before anything else and both onAttach
     * overloads call this method.
     */
    public void inject() {
        if (this.injected) {
            return;
        }
        this.injected = true;
        TvDialogInjector injector = (TvDialogInjector) generatedComponent();
        FullScreenTvDialogFragment fullScreenTvDialogFragment = (FullScreenTvDialogFragment) this;
        injector.getClass();
    }

    @Override
    public Context getContext() {
        // When detached, this returns null unless the fix flag was disabled at wrapper creation.
        // In that case the cached wrapper keeps being returned.
        if (super.getContext() == null && !this.hasContextWrapperBase) {
            return null;
        }
        initContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hands the default factory to the library so view models for this fragment are created
        // through the component-aware factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(bundle);
        // Views inflated for this fragment get an inflater bound to a new ContextWrapper built
        // from the original inflater and this fragment.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    public Hilt_FullScreenTvDialogFragment(int contentLayoutId) {
        super(2131624165);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.contextWrapper;
        // Passes on a first attach, or on a re-attach to the same activity. Fails when a wrapper
        // already exists whose activity differs from the new one.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContextWrapper();
        inject();
    }
}
