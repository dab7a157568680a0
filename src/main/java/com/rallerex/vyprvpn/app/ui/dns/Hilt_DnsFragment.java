/*
 * Hilt attach-and-inject base for DnsFragment, built on FeatureFragment. The first attach wraps
 * the host context, lazily creates the fragment component under a lock, and passes the fragment to
 * the component's applyToFragment callback once. getContext and the layout inflater then expose
 * that wrapper. injectIfNeeded must run before generatedComponent is used, which both onAttach
 * overloads do.
 */
package com.rallerex.vyprvpn.app.ui.dns;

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

import app.dns.listener.DnsFragmentCallback;

public abstract class Hilt_DnsFragment extends FeatureFragment implements GeneratedComponentManager<Object> {
    /**
     * Volatile, so the unlocked null check in generatedComponent() never sees a half-built instance.
     */
    public volatile FragmentComponentManager componentManager;
    /**
     * Component-aware wrapper of the host context; it is built once and kept for the fragment's
     * life, which is why a later attach to another activity is rejected.
     */
    public ContextWrapper componentContext;
    /**
     * When true, getContext keeps returning the wrapper after the host context turns null instead
     * of returning null.
     */
    public boolean contextInjected = false;
    public final Object componentLock = new Object();
    /**
     * Makes applyToFragment run once per instance, whichever onAttach overload fires first.
     */
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        // Double-checked locking.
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
        if (super.getContext() == null && !contextInjected) {
            return null;
        } else {
            injectIfNeeded();
            return componentContext;
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Routes ViewModel creation through Hilt so injected ViewModels can be built for this
        // fragment.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void injectIfNeeded() {
        if(componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        injectIfNeeded();
        if (!injected)
        {
            injected = true;
            ((DnsFragmentCallback) generatedComponent()).applyToFragment((DnsFragment) this);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState)
    {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The cloned inflater carries the wrapper, so inflated views see the fragment component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        ContextWrapper componentContext = this.componentContext;
        // Fails with IllegalStateException when the wrapper belongs to a different activity than
        // the one now attaching.
        Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        injectIfNeeded();
        if (!injected)
        {
            injected = true;
            ((DnsFragmentCallback) generatedComponent()).applyToFragment((DnsFragment) this);
        }
    }
}
