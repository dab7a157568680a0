/*
 * Hilt attach base for FeatureDetailsFragment, extending the plain androidx Fragment. On the first
 * attach it wraps the host context, creates the fragment component once under a lock, and casts it
 * to the feature-details injector without injecting any members. getContext and the layout
 * inflater expose the wrapper, and the ViewModel factory goes through Hilt's defaults.
 */
package com.rallerex.vyprvpn.app.ui.featuredetails;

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

import featuredetails.Hilt_FeatureDetailsFragment_GeneratedInjector;

public abstract class Hilt_FeatureDetailsFragment extends Fragment implements GeneratedComponentManager<Object> {
    /**
     * Volatile, so the unlocked null check in generatedComponent() never sees a half-built instance.
     */
    public volatile FragmentComponentManager componentManager;
    /**
     * Null until injectIfNeeded runs; afterwards getContext returns this wrapper, not the raw host
     * context, whenever it returns a context.
     */
    public ContextWrapper componentContext;
    /**
     * Taken from the library flag when the wrapper is built; true keeps getContext returning the
     * wrapper after detach.
     */
    public boolean contextInjected = false;
    /**
     * Lock used only by generatedComponent to create the component manager once.
     */
    public final Object componentLock = new Object();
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
        // Example: before any attach the host context is null and the flag is false, so null is
        // returned and no wrapper is built.
        if (super.getContext() == null && !contextInjected) {
            return null;
        } else {
            injectIfNeeded();
            return componentContext;
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void injectIfNeeded() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Both reads of super.getContext see the raw host context, not the wrapper that the
            // overridden getContext would return.
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Public no-argument constructor for fragment re-creation; the int overload passes
     * contentLayoutId to Fragment.
     */
    public Hilt_FeatureDetailsFragment() {
    }

    public Hilt_FeatureDetailsFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        injectIfNeeded();
        if (!injected) {
            injected = true;
            // Calling generatedComponent() still builds the component on first attach. The cast throws if it is not
            // the expected injector type.
            Hilt_FeatureDetailsFragment_GeneratedInjector injector = ((Hilt_FeatureDetailsFragment_GeneratedInjector) generatedComponent());
            FeatureDetailsFragment fragment = ((FeatureDetailsFragment) this);
            // No members to inject; the component is only checked.
            injector.getClass();
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through the clone can reach the fragment component via their context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper componentContext = this.componentContext;
        // Throws IllegalStateException if the instance is reattached to a different activity than
        // its wrapper was built for.
        Preconditions.checkState(componentContext == null
                || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");

        injectIfNeeded();
        if (!injected) {
            injected = true;
            Hilt_FeatureDetailsFragment_GeneratedInjector injector = ((Hilt_FeatureDetailsFragment_GeneratedInjector) generatedComponent());
            FeatureDetailsFragment fragment = ((FeatureDetailsFragment) this);
            // No members to inject; the component is only checked.
            injector.getClass();
        }
    }
}
