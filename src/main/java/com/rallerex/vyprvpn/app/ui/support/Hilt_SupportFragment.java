/*
 * Gives the support fragment a Hilt component and a context wrapped around it. On attach,
 * initComponentManager builds the wrapper once, then the component is fetched once, guarded by
 * injected. getContext and onGetLayoutInflater hand out wrapped contexts, so lookups and inflated
 * views inside the fragment reach its component. generatedComponent creates the
 * FragmentComponentManager on first use, and each of these paths shares it. View models come from
 * Hilt's fragment factory, which is given the default factory as its delegate.
 */
package com.rallerex.vyprvpn.app.ui.support;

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

import support.SupportFragmentComponent;

/**
 * Injection base for SupportFragment, as Hilt generates it; its component, SupportFragmentComponent,
 * has nothing to inject.
 */
public abstract class Hilt_SupportFragment<VB> extends BaseFragment<VB> implements GeneratedComponentManager<Object> {
    /**
     * Set once in initComponentManager from FragmentGetContextFix. When true, getContext keeps
     * returning the wrapper even after the fragment's own context is gone.
     */
    public boolean contextWrapperNeeded = false;
    public ContextWrapper componentManager;
    public final Object componentManagerLock = new Object();
    /**
     * Created on the first generatedComponent call and kept for the rest of the fragment's life.
     */
    public volatile FragmentComponentManager generatedComponentHolder;
    public boolean injected = false;

    public Hilt_SupportFragment() {}

    @Override
    public final Object generatedComponent() {
        // Double-checked locking on a volatile field creates only one component holder, even if
        // generatedComponent() is called from several threads.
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
        // Returns null only when there is no base context and the flag is false. In every other
        // case it returns the wrapper, building it first if needed.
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
        if (this.componentManager == null) {
            Context contextSuper = super.getContext();
            this.componentManager = FragmentComponentManager.createContextWrapper(contextSuper, this);
            // Runs only while componentManager is null, so the flag is read once, from the same
            // base context that the wrapper wraps.
            this.contextWrapperNeeded = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentManager();
        // Both onAttach overloads may run for one attach, and injected keeps the component lookup
        // to the first of them.
        if (!this.injected) {
            this.injected = true;
            // SupportFragmentComponent injects nothing into this fragment.
            SupportFragmentComponent component = (SupportFragmentComponent) generatedComponent();
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(bundle);
        // The inflater is cloned onto a component wrapper, so views inflated for this fragment see
        // a context tied to its component.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    public Hilt_SupportFragment(int i) {
        super(i);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper componentContextWrapper = this.componentManager;
        // Fails when the fragment is attached again to a different activity, since the wrapper
        // built for the first activity would otherwise be kept.
        Preconditions.checkState(componentContextWrapper == null || FragmentComponentManager.findActivity(componentContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentManager();
        if (!this.injected) {
            this.injected = true;
            // SupportFragmentComponent injects nothing into this fragment.
            SupportFragmentComponent component = (SupportFragmentComponent) generatedComponent();
        }
    }
}
