package com.rallerex.vyprvpn.app.ui.cpa;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.rallerex.vyprvpn.app.ui.FeatureListFragment;

import cpa.Hilt_ConnectionPerAppFragment_GeneratedInjector;

import jc.e_2;
import jc.h_2;

import mc.b_2;

/**
 * Injects ConnectionPerAppFragment on first attach. Only ConnectionPerAppFragment may extend this,
 * or the casts in onAttach throw ClassCastException.
 */
public abstract class Hilt_ConnectionPerAppFragment extends FeatureListFragment implements b_2 {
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

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        injectIfNeeded();
        // Both onAttach overloads can run for one attach, and this flag keeps injection to once
        // per instance.
        if (!injected) {
            injected = true;
            Hilt_ConnectionPerAppFragment_GeneratedInjector injector = ((Hilt_ConnectionPerAppFragment_GeneratedInjector) a());
            ConnectionPerAppFragment cpaFrag = ((ConnectionPerAppFragment) this);
            injector.injectConnectionPerAppFragment(cpaFrag);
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
        // Holds only if no wrapper exists yet or the existing one wraps this same activity, so
        // reattaching to another activity fails here.
        a3.h_2.g(componentContext == null
                || e_2.c(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");

        injectIfNeeded();
        if (!injected) {
            injected = true;
            Hilt_ConnectionPerAppFragment_GeneratedInjector injector = ((Hilt_ConnectionPerAppFragment_GeneratedInjector) a());
            ConnectionPerAppFragment cpaFrag = ((ConnectionPerAppFragment) this);
            injector.injectConnectionPerAppFragment(cpaFrag);
        }
    }
}
