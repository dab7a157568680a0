/*
 * Sets up Hilt injection for AccountFragment. The fragment's context and inflater are wrapped
 * through FragmentComponentManager, the component holder is created on first use, and injection
 * through AccountFragmentInjector runs on the first attach only. Both onAttach overloads call
 * initComponentManager before injecting, and the cast of this to AccountFragment means that is the
 * only subclass that can be injected.
 */
package com.rallerex.vyprvpn.app.ui.account;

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

import account.ui.AccountFragmentInjector;

public abstract class Hilt_AccountFragment<VB> extends BaseFragment<VB> implements GeneratedComponentManager<Object> {
    public boolean contextWrapperNeeded = false;
    public ContextWrapper componentManager;
    public final Object componentManagerLock = new Object();
    public volatile FragmentComponentManager generatedComponentHolder;
    public boolean injected = false;

    public Hilt_AccountFragment() {}

    @Override
    public final Object generatedComponent() {
        // Double-checked locking on the volatile holder builds a single FragmentComponentManager
        // even under concurrent calls. The lock object is final, so every thread synchronizes on
        // the same monitor.
        if (this.generatedComponentHolder == null) {
            synchronized (this.componentManagerLock) {
                if (this.generatedComponentHolder == null) {
                    this.generatedComponentHolder = new FragmentComponentManager(this);
                }
            }
        }
        return this.generatedComponentHolder.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Gives null only when the fragment has no host context and the FragmentGetContextFix flag
        // has not asked to keep the wrapper.
        if (super.getContext() == null && !this.contextWrapperNeeded) {
            return null;
        }
        initComponentManager();
        return this.componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void initComponentManager() {
        // Runs its body once. Later calls keep the first wrapper and the flag read from the super
        // context at that time.
        if (this.componentManager == null) {
            Context contextSuper = super.getContext();
            this.componentManager = FragmentComponentManager.createContextWrapper(contextSuper, this);
            this.contextWrapperNeeded = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentManager();
        if (!this.injected) {
            this.injected = true;
            ((AccountFragmentInjector) generatedComponent()).inject((AccountFragment) this);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(bundle);
        // Inflated views receive a context wrapped for the fragment's component instead of the
        // plain one.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    public Hilt_AccountFragment(int i) {
        super(i);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper componentContextWrapper = this.componentManager;
        // Fails when the fragment is attached again to a different activity than the one its
        // existing wrapper holds. A first attach passes, because the wrapper is still null.
        Preconditions.checkState(componentContextWrapper == null || FragmentComponentManager.findActivity(componentContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentManager();
        if (!this.injected) {
            this.injected = true;
            ((AccountFragmentInjector) generatedComponent()).inject((AccountFragment) this);
        }
    }
}
