package com.rallerex.vyprvpn.app.ui.customize;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.rallerex.vyprvpn.app.ui.BaseFragment;

import customize.Hilt_CustomizeFragment_GeneratedInjector;

import jc.e_2;
import jc.h_2;

import mc.b_2;

/**
 * Injects CustomizeFragment on first attach. Only CustomizeFragment may extend this, or the casts
 * throw ClassCastException.
 */
public abstract class Hilt_CustomizeFragment<VB> extends BaseFragment<VB> implements b_2 {
    /**
     * Volatile, so the unlocked null check in a() never sees a half-built instance.
     */
    public volatile e_2 componentManager;
    public h_2 componentContext;
    public boolean contextInjected = false;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_CustomizeFragment() {
    }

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
        // Built once. Later calls keep the first context.
        if (componentContext == null) {
            componentContext = new h_2(super.getContext(), this);
            contextInjected = gc.a_2.a(super.getContext());
        }
    }

    /**
     * Passes the layout id straight to BaseFragment.
     */
    public Hilt_CustomizeFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        injectIfNeeded();
        // Guards against double injection when both onAttach overloads run.
        if (!injected) {
            injected = true;
            ((Hilt_CustomizeFragment_GeneratedInjector) a()).injectCustomizeFragment(((CustomizeFragment) this));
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
        // Holds only if no wrapper exists yet or it wraps this same activity. A retained fragment
        // reattached elsewhere fails.
        a3.h_2.g(componentContext == null
                || e_2.c(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");

        injectIfNeeded();
        if (!injected) {
            injected = true;
            ((Hilt_CustomizeFragment_GeneratedInjector) a()).injectCustomizeFragment(((CustomizeFragment) this));
        }
    }
}
