package com.rallerex.vyprvpn.app.ui.featuredetails;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import featuredetails.Hilt_FeatureDetailsFragment_GeneratedInjector;

import jc.e_2;
import jc.h_2;

import mc.b_2;

/**
 * Base for FeatureDetailsFragment. Only FeatureDetailsFragment may extend this, or the casts throw
 * ClassCastException.
 */
public abstract class Hilt_FeatureDetailsFragment extends Fragment implements b_2 {
    /**
     * Volatile, so the unlocked null check in a() never sees a half-built instance.
     */
    public volatile e_2 componentManager;
    public h_2 componentContext;
    public boolean contextInjected = false;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final Object a() {
        // Double-checked locking.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new e_2(this);
                }
            }
        }
        return componentManager.a();
    }

    @Override
    public final Context getContext() {
        // Null only before any attach. Once contextInjected is true, the wrapper is returned even
        // after super has detached.
        if (super.getContext() == null && !contextInjected) {
            return null;
        } else {
            injectIfNeeded();
            return componentContext;
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ic.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

    public final void injectIfNeeded() {
        // Built once. Later calls keep the first context even if super's context changes.
        if (componentContext == null) {
            componentContext = new h_2(super.getContext(), this);
            contextInjected = gc.a_2.a(super.getContext());
        }
    }

    public Hilt_FeatureDetailsFragment() {
    }

    /**
     * Passes the layout id straight to Fragment.
     */
    public Hilt_FeatureDetailsFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        injectIfNeeded();
        // Both onAttach overloads can run for one attach, and this flag keeps the work to once per
        // instance.
        if (!injected) {
            injected = true;
            // Calling a() still builds the component on first attach. The cast throws if it is not
            // the expected injector type.
            Hilt_FeatureDetailsFragment_GeneratedInjector injector = ((Hilt_FeatureDetailsFragment_GeneratedInjector) a());
            FeatureDetailsFragment fragment = ((FeatureDetailsFragment) this);
            // No members to inject; the component is only checked.
            injector.getClass();
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(new h_2(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        h_2 componentContext = this.componentContext;
        // Holds only if no wrapper exists yet or it wraps this same activity, so reattaching to a
        // different activity fails.
        a3.h_2.g(componentContext == null
                || e_2.c(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");

        injectIfNeeded();
        if (!injected) {
            injected = true;
            Hilt_FeatureDetailsFragment_GeneratedInjector injector = ((Hilt_FeatureDetailsFragment_GeneratedInjector) a());
            FeatureDetailsFragment fragment = ((FeatureDetailsFragment) this);
            // No members to inject; the component is only checked.
            injector.getClass();
        }
    }
}
