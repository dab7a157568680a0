/*
 * Gives CustomizationTvFragment Hilt injection on top of BaseFragment<VB>. Each instance lazily
 * creates one FragmentComponentManager. The host context is wrapped the first time the fragment
 * attaches, and on that attach the component's injectCustomizationTvFragment fills the fragment's
 * fields. After that, getContext, onGetLayoutInflater and getDefaultViewModelProviderFactory
 * expose the wrapped context and a Hilt-aware ViewModel factory. Code running after onAttach
 * therefore sees injected fields. Here injection is written out in each onAttach overload rather
 * than going through a separate inject method.
 */
package com.rallerex.vyprvpn.app.ui.customization;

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

import tvcustomization.CustomizationTvFragmentInjector;

public abstract class Hilt_CustomizationTvFragment<VB> extends BaseFragment<VB> implements GeneratedComponentManager<Object> {
    public ContextWrapper componentManager;
    public boolean contextAvailable;
    /**
     * The field is volatile so that the double-checked lock in generatedComponent publishes a
     * fully built manager to other threads.
     */
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        // The unlocked check keeps later calls cheap. The second check under the lock makes sure
        // two threads that both pass the first check still create only one manager.
        if (this.generatedComponentManager == null) {
            synchronized(this.componentManagerLock) {
                if (this.generatedComponentManager == null) {
                    this.generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }

        return this.generatedComponentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // After detach, the base context is null. The method then returns null unless
        // contextAvailable was recorded as true, in which case the existing wrapper is returned.
        if (super.getContext() == null && !this.contextAvailable) {
            return null;
        } else {
            this.ensureComponentManager();
            return this.componentManager;
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The factory from BaseFragment is wrapped rather than replaced, so ViewModels requested
        // from this fragment go through Hilt's factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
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
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.ensureComponentManager();
        // Injection happens on the first attach only. The flag also stops the second onAttach
        // overload from injecting again during the same attach.
        if (!this.injected) {
            this.injected = true;
            CustomizationTvFragmentInjector component = (CustomizationTvFragmentInjector)this.generatedComponent();
            CustomizationTvFragment fragment = (CustomizationTvFragment) this;
            component.injectCustomizationTvFragment(fragment);
        }

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper context = this.componentManager;
        // Rejects an attach to a different activity: an existing wrapper must resolve to the same
        // activity that is attaching now.
        Preconditions.checkState(context == null || FragmentComponentManager.findActivity(context) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureComponentManager();
        if (!this.injected) {
            this.injected = true;
            CustomizationTvFragmentInjector component = (CustomizationTvFragmentInjector)this.generatedComponent();
            CustomizationTvFragment fragment = (CustomizationTvFragment) this;
            component.injectCustomizationTvFragment(fragment);
        }

    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater result = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this inflater get the component-aware wrapper as their context.
        return result.cloneInContext(FragmentComponentManager.createContextWrapper(result, this));
    }

    public Hilt_CustomizationTvFragment() {
    }

    /**
     * Forwards the layout resource id to BaseFragment.
     */
    public Hilt_CustomizationTvFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}
